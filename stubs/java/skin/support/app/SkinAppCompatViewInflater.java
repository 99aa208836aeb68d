/* Stand-in for skin-support's SkinAppCompatViewInflater (the library is not served). */
package skin.support.app;

public class SkinAppCompatViewInflater implements skin.support.app.SkinLayoutInflater {
}
