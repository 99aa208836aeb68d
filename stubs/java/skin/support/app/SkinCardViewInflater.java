/* Stand-in for skin-support's SkinCardViewInflater (the library is not served). */
package skin.support.app;

public class SkinCardViewInflater implements skin.support.app.SkinLayoutInflater {
}
