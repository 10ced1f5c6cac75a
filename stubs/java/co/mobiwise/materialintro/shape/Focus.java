// Stand-in for MaterialIntroView's Focus enum (com.github.iammert:MaterialIntroView).
package co.mobiwise.materialintro.shape;

/**
 * How much of the target the focus covers.
 */
public enum Focus {
    ALL, MINIMUM, NORMAL
}
