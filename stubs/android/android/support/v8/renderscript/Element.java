// Stand-in for the support RenderScript element (a native renderer, not usable here): only the 4-byte pixel element.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
