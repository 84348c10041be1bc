/*
 * Declares field evaluation at a point, five moveGrad variants each taking a point and gradient,
 * and getSid.
 */
package selrovia;

public interface FieldFinder {


    public double  findField(MPoint p);
    public void    moveGrad(MPoint p,MPoint Grad);
    public void    moveGrad_i2(MPoint p,MPoint Grad);
    public void    moveGrad_i3(MPoint p,MPoint Grad);
    public void    moveGrad_c(MPoint p,MPoint Grad);
    public void    moveGrad_d(MPoint p,MPoint Grad);

    public int getSid();
}
