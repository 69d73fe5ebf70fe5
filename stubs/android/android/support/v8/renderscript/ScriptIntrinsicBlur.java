// Stand-in for the support RenderScript blur (a native renderer, not usable here): a plain box blur in Java.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** Box-blurs the input into out: one horizontal and one vertical pass per channel. */
    public void forEach(Allocation out) {
        int w = input.type.width;
        int h = input.type.height;
        int r = Math.max(1, Math.round(radius));
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, r, 1, w);
        pass(tmp, out.pixels, h, w, r, w, 1);
    }

    /** Averages each run of length n (step along the run, next run at stride) over a window of 2r+1. */
    private static void pass(int[] src, int[] dst, int n, int runs, int r, int step, int stride) {
        for (int run = 0; run < runs; run++) {
            int base = run * stride;
            for (int i = 0; i < n; i++) {
                int a = 0, red = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(n - 1, i + r); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                dst[base + i * step] = (a / count) << 24 | (red / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
