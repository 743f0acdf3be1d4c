/*
 * Builds the grid's vertex positions and index list once; after that only the texture coordinates
 * in vertices change. touchScreen writes a height into heights. Each render call steps the wave
 * from heights into previous and swaps the arrays. It then recomputes every texture coordinate
 * from the new slopes, uploads the vertices and draws. The mesh and shader are made in the
 * constructor, so it needs a current GL context, as render does.
 */
package com.mitabex.naturelivewallpaperhd;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

/**
 * The background: a flat grid mesh, one vertex per world unit, at depth z. Touches start ripples on
 * a height field (a damped wave), whose slope shifts the texture coordinates so the picture bends
 * around each ripple. The picture is whatever texture the caller binds to unit 0 before render.
 */
public class TouchSurface {
    // Each step keeps this share of a ripple, so it dies away over a few seconds of frames.
    static final float DAMPING = 0.96F;
    // Height a touch gives its grid point, and how far (in world units) a unit of slope shifts the picture.
    static final float TOUCH_HEIGHT = 1.0F;
    static final float REFRACTION = 0.5F;

    /**
     * The attribute names match those libGDX gives VertexAttribute.Position() and TexCoords(0),
     * which is how the mesh's data reaches the shader.
     */
    private static final String VERTEX_SHADER = "attribute vec4 a_position;\nattribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\nvarying vec2 v_texCoords;\n"
            + "void main() {\n  v_texCoords = a_texCoord0;\n  gl_Position = u_projTrans * a_position;\n}\n";
    private static final String FRAGMENT_SHADER = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec2 v_texCoords;\nuniform sampler2D u_texture;\n"
            + "void main() {\n  gl_FragColor = texture2D(u_texture, v_texCoords);\n}\n";

    final float x;
    final float y;
    final short width;
    final short height;
    /**
     * Grid point (i, j) sits at index j * columns + i: with width 41, point (10, 55) is 55 * 42 +
     * 10 = 2320.
     */
    private final int columns;
    private final Plane plane;
    private final Vector3 hit = new Vector3();
    private final Mesh mesh;
    private final ShaderProgram shader;
    private final float[] vertices;
    // heights is the wave now, previous the step before; each step overwrites previous and swaps.
    float[] heights;
    private float[] previous;

    public TouchSurface(float z, float x, float y, short width, short height, Texture texture) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.columns = width + 1;
        int count = this.columns * (height + 1);
        // A plane with normal +z and distance -z holds exactly the points at depth z, the
        // surface's own depth.
        this.plane = new Plane(new Vector3(0.0F, 0.0F, 1.0F), -z);
        this.heights = new float[count];
        this.previous = new float[count];
        this.vertices = new float[count * 5];
        for (int j = 0; j <= height; j++) {
            for (int i = 0; i <= width; i++) {
                int v = (j * this.columns + i) * 5;
                this.vertices[v] = x + i;
                this.vertices[v + 1] = y + j;
                this.vertices[v + 2] = z;
            }
        }
        // Per cell: (a, b, d) and (d, c, a), with a at the bottom left, b right of it, c above it.
        // Drawn as GL_LINES, the same list gives each cell's bottom and left edges: the grid.
        short[] indices = new short[width * height * 6];
        int n = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int a = j * this.columns + i;
                int c = a + this.columns;
                // For cell (0, 0) of a 41-wide grid, a = 0 and c = 42, giving 0, 1, 43, 43, 42, 0.
                for (int index : new int[]{a, a + 1, c + 1, c + 1, c, a}) {
                    indices[n++] = (short) index;
                }
            }
        }
        this.mesh = new Mesh(false, count, indices.length, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        this.mesh.setIndices(indices);
        this.updateTextureCoordinates();
        this.shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (!this.shader.isCompiled()) {
            throw new IllegalStateException(this.shader.getLog());
        }
    }

    private boolean onGrid(int i, int j) {
        return i >= 0 && j >= 0 && i <= this.width && j <= this.height;
    }

    /**
     * Points off the grid read as 0, so the border acts as still water for both the slope and the
     * wave step.
     */
    private float heightAt(int i, int j) {
        return this.onGrid(i, j) ? this.heights[j * this.columns + i] : 0.0F;
    }

    // The picture's top (v = 0) at the surface's top, each vertex shifted by the slope beside it.
    private void updateTextureCoordinates() {
        for (int j = 0; j <= this.height; j++) {
            for (int i = 0; i <= this.width; i++) {
                int v = (j * this.columns + i) * 5;
                // Central differences: a flat neighbourhood gives 0, while a height of 1 on the
                // right neighbour alone gives slopeX = 1 and moves u by 0.5 / width.
                float slopeX = this.heightAt(i + 1, j) - this.heightAt(i - 1, j);
                float slopeY = this.heightAt(i, j + 1) - this.heightAt(i, j - 1);
                this.vertices[v + 3] = (i + slopeX * REFRACTION) / this.width;
                // v runs downward: row j = 0 gets v = 1 and row j = height gets v = 0.
                this.vertices[v + 4] = 1.0F - (j + slopeY * REFRACTION) / this.height;
            }
        }
        this.mesh.setVertices(this.vertices);
    }

    /**
     * Starts a ripple where the screen point (y down) meets the surface through the camera; a point
     * off the surface does nothing.
     */
    public void touchScreen(Camera camera, int screenX, int screenY) {
        if (!Intersector.intersectRayPlane(camera.getPickRay(screenX, screenY), this.plane, this.hit)) {
            return;
        }
        // Rounding picks the nearest grid point: a hit 10.25 and 54.75 units from the origin lands
        // on (10, 55).
        int i = Math.round(this.hit.x - this.x);
        int j = Math.round(this.hit.y - this.y);
        if (this.onGrid(i, j)) {
            // The height is set, not added, so repeated touches on one point keep it at
            // TOUCH_HEIGHT.
            this.heights[j * this.columns + i] = TOUCH_HEIGHT;
        }
    }

    /**
     * Advances the ripples one step and draws the surface; lines draws the grid's lines in place of
     * its faces.
     */
    public void render(Camera camera, boolean lines) {
        for (int j = 0; j <= this.height; j++) {
            for (int i = 0; i <= this.width; i++) {
                int k = j * this.columns + i;
                float sum = this.heightAt(i - 1, j) + this.heightAt(i + 1, j) + this.heightAt(i, j - 1) + this.heightAt(i, j + 1);
                // previous holds the step before last, so each point reads it before overwriting
                // it, while neighbours come from heights, untouched in the loop. One step after a
                // touch of 1, each neighbour gets (1 / 2 - 0) * 0.96 = 0.48 and the touched point
                // 0.
                this.previous[k] = (sum / 2 - this.previous[k]) * DAMPING;
            }
        }
        float[] next = this.previous;
        this.previous = this.heights;
        this.heights = next;
        this.updateTextureCoordinates();
        this.shader.bind();
        this.shader.setUniformMatrix("u_projTrans", camera.combined);
        this.shader.setUniformi("u_texture", 0);
        this.mesh.render(this.shader, lines ? GL20.GL_LINES : GL20.GL_TRIANGLES);
    }
}
