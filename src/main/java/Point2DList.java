import java.util.ArrayList;

/**
 * The vertices of a polygon, in order.
 */
public class Point2DList {

    private ArrayList<Point2D> points;

    public Point2DList(ArrayList<Point2D> points) {
        // Keeps the given list itself, so changes through getPoints are seen here.
        this.points = points;
    }

    public ArrayList<Point2D> getPoints() {

        return points;
    }
}
