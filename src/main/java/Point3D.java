/**
 * Point3D
 */
public class Point3D {
    /**
     * Plain mutable coordinates with no behaviour; each starts at 0.
     */
    public int x;
    public int y;
    public int z;
}
