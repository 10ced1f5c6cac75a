// Stand-in for MaterialIntroView's ShapeType enum (com.github.iammert:MaterialIntroView).
package co.mobiwise.materialintro.shape;

/**
 * The shape of the focus.
 */
public enum ShapeType {
    CIRCLE, RECTANGLE
}
