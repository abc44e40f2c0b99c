/**
 * A 2D transform as a 3x3 homogeneous matrix, applied to column vectors (x, y, 1).
 * Each setter sets the whole transform to that one transform.
 */
public class Transform2D {

    private double[][] elements;

    // Constructor: the identity
    public Transform2D() {
        // The identity is the scale by 1.
        setScale(1.0);
    }

    /**
     * @param angle in radians, counter-clockwise
     */
    public void setRotation(double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        // Counter-clockwise in a y-up frame: pi/2 sends (1, 0) to (0, 1).
        elements = new double[][] {{c, -s, 0.0}, {s, c, 0.0}, {0.0, 0.0, 1.0}};
    }

    public void setScale(double factor) {
        elements = new double[][] {{factor, 0.0, 0.0}, {0.0, factor, 0.0}, {0.0, 0.0, 1.0}};
    }

    public void setTranslation(Point2D offset) {
        elements = new double[][] {{1.0, 0.0, offset.x}, {0.0, 1.0, offset.y}, {0.0, 0.0, 1.0}};
    }

    /**
     * @param other the transform applied first
     * @return a new transform, this x other; neither operand changes
     */
    public Transform2D mul(Transform2D other) {
        // Starts as the identity, but the loops overwrite all nine elements.
        Transform2D product = new Transform2D();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                double sum = 0.0;
                for (int k = 0; k < 3; k++) {
                    // Row r of this times column c of other, so (this x other) p = this (other p).
                    sum += elements[r][k] * other.elements[k][c];
                }
                product.elements[r][c] = sum;
            }
        }
        return product;
    }

    public Transform2D getTransform2D() {

        return this;
    }

    /**
     * @return the matrix row by row, the translation in [0][2] and [1][2]
     */
    public double[][] getElements() {

        // Returns the array itself, so writes into it change this transform.
        return elements;
    }
}
