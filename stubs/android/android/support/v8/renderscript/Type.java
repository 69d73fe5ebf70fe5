// Stand-in for the support RenderScript type (a native renderer, not usable here): the size of a 2D allocation.
package android.support.v8.renderscript;

public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
