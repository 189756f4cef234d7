/*
 * A mutable integer x,y coordinate pair; the three-argument constructor sets only x and y.
 */
package cn.org.bjca.anysign.core.UI.Interface;

public class Point {

    public int x;
    public int y;
    private int depth;

    public Point(int x, int y, int duration) {
        this.x = x;
        this.y = y;
    }

    public Point(){}
}
