// Stand-in for MaterialIntroView's FocusGravity enum (com.github.iammert:MaterialIntroView).
package co.mobiwise.materialintro.shape;

/**
 * Where on the target the focus sits.
 */
public enum FocusGravity {
    LEFT, CENTER, RIGHT
}
