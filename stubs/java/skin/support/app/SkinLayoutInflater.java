/* Stand-in for skin-support's inflater type (the library is not served). */
package skin.support.app;

public interface SkinLayoutInflater {
}
