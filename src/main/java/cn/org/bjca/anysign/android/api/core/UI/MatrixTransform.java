/*
 * Wraps an Android Matrix and mirrors its scale and offsets in float fields, so that absolute
 * requests (translateTo, scaleTo) can be turned into relative post-operations. zoomBy sets a new
 * base scale and anchor, then applyTransform rebuilds the matrix from just those, dropping earlier
 * incremental changes; translateBy, scaleBy and scale stack further operations on top.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.graphics.Matrix;

public class MatrixTransform {
    private Matrix matrix;
    private float scale=1;
    private float translateY=0,translateX=0,anchorX=0,anchorY=0,baseScale=1;
    public float pivotX,pivotY;
    public Matrix getMatrix(){return matrix;}
    public MatrixTransform(Matrix matrix_){
        matrix=matrix_;
    }

    /**
     * Scale is posted before translation, so the anchor offset stays in unscaled units.
     */
    public void applyTransform(){
        matrix.reset();
        translateX=anchorX;
        translateY=anchorY;
        scale=baseScale;
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX,translateY);

    }
    public void zoomBy(float anchorX_, float anchorY_, float zoom_){
        float new_base_scale=baseScale*zoom_;

        anchorX=anchorX_;
        anchorY=anchorY_;
        baseScale=new_base_scale;
        applyTransform();
    }
    public boolean translateBy(float deltaX, float deltaY){
        translateX+=deltaX;
        translateY+=deltaY;
        return matrix.postTranslate(deltaX, deltaY);
    }
    public boolean translateTo(float deltaX, float deltaY){
        // Posts only the difference from the tracked offset: with translateX 10, translateTo(30,
        // y) moves by 20.
        boolean res=matrix.postTranslate(deltaX-translateX, deltaY-translateY);

        translateX=deltaX;
        translateY=deltaY;
        return res;
    }
    public void scaleBy(float factor,float anchorX,float anchorY){

        scale=scale*factor;
        matrix.postScale(factor, factor,anchorX,anchorY);
        pivotX=anchorX;pivotY=anchorY;
    }

    public void scaleTo(float factor,float anchorX,float anchorY){
        // Ratio to the tracked scale: at scale 2, scaleTo(3, ...) posts 1.5 about the anchor.
        float rf = factor/scale ;
        matrix.postScale(rf, rf,anchorX,anchorY);
        scale=factor;
        pivotX=anchorX;pivotY=anchorY;
    }
    public void scale(float factor){
        scale=scale*factor;
        matrix.postScale(factor, factor);
    }
    public float getScale(){return this.scale;}
    /**
     * Equals 1 right after applyTransform or zoomBy.
     */
    public float getRelativeScale(){
        return scale/baseScale;
    }
    public float getBaseScale() {return this.baseScale;}
    public float getTranslateY(){return this.translateY;}
    public float getTranslateX(){return this.translateX;}
    public float getAnchorY(){return this.anchorY;}
    public float getAnchorX(){return this.anchorX;}
}
