/**
 * A point in the plane; LinearCantor also uses one as the segment [x, y].
 */
public class Point2D {

    public double x, y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point2D(Point2D p) {
        this(p.x, p.y);
    }

    /**
     * @param i 0 for x, 1 for y
     * @return the coordinate
     */
    public double getCoordinate(int i) {

        // Any i other than 0 returns y, so 1 and every out-of-range index alike give y.
        return i == 0 ? x : y;
    }
}
