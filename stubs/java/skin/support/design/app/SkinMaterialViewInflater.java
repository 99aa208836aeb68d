/* Stand-in for skin-support's SkinMaterialViewInflater (the library is not served). */
package skin.support.design.app;

public class SkinMaterialViewInflater implements skin.support.app.SkinLayoutInflater {
}
