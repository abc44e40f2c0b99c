import java.util.ArrayList;

/**
 * A polygon that can be built as a regular n-gon and moved by a Transform2D.
 */
public class Sprite {

    private Point2DList data;

    public Sprite() {
        data = new Point2DList(new ArrayList<Point2D>());
    }

    /**
     * @param list the points to copy; the sprite keeps its own
     */
    public Sprite(Point2DList list) {
        ArrayList<Point2D> points = new ArrayList<Point2D>(list.getPoints().size());
        for (Point2D p : list.getPoints()) {
            // Each point is copied, so transforming this sprite leaves the caller's points as they
            // were.
            points.add(new Point2D(p));
        }
        data = new Point2DList(points);
    }

    /**
     * Make the regular n-gon of radius 1 about the origin,
     * its vertices counter-clockwise from angle 0.
     * @param n the number of vertices
     */
    public void createData(int n) {
        // With n = 0 the polygon is empty; a negative n makes the ArrayList capacity throw.
        ArrayList<Point2D> points = new ArrayList<Point2D>(n);
        for (int i = 0; i < n; i++) {
            // Vertex i sits at angle 2 pi i / n; for n = 4 that is 0, pi/2, pi and 3 pi/2.
            double angle = 2 * Math.PI * i / n;
            points.add(new Point2D(Math.cos(angle), Math.sin(angle)));
        }
        data = new Point2DList(points);
    }

    /**
     * Move this sprite's own points by the transform.
     */
    public void transform(Transform2D t) {
        double m[][] = t.getElements();
        for (Point2D p : data.getPoints()) {
            // The new x goes into a local because p.x must keep its old value while p.y is
            // computed.
            double x = m[0][0] * p.x + m[0][1] * p.y + m[0][2];
            p.y = m[1][0] * p.x + m[1][1] * p.y + m[1][2];
            p.x = x;
        }
    }

    public Point2DList getData() {

        return data;
    }
}
