/* Stand-in for skin-support's SkinConstraintViewInflater (the library is not served). */
package skin.support.constraint.app;

public class SkinConstraintViewInflater implements skin.support.app.SkinLayoutInflater {
}
