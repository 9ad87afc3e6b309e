package cz.gartadex.notears.client.render;

import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Builder for simple primitives drawn through the {@link #segment}, {@link #slab},
 * {@link #frustum}-family methods. Each call emits quads/triangles
 * directly into the supplied {@link Sink}.</p>
 *
 * <p>A frustum is the basic primitive: a quad-faced prism with independent
 * start/end section sizes and an end offset, from which cubes, boxes and
 * tapered segments are special cases. Slabs are double-sided. The mesh
 * maintains a matrix stack—calls are applied in the current local frame
 * and {@link #push}/{@link #pop} bracket subtrees.</p>
 *
 * <p>Only geometry whose {@link #material} matches the bound pass is
 * emitted. Colours are packed ARGB; alpha is forced opaque on the
 * solid pass and kept on the others.</p>
 *
 * <p>UVs are synthetic: small rectangles offset by a per-call seed and
 * sized by the face's extent.</p>
 */
public final class Mesh {

    /** Pass a piece of geometry belongs to. */
    public enum Material {
        SOLID, TRANSLUCENT, GLOW
    }

    /** One emitted vertex: {@code (x,y,z, argb, u,v, nx,ny,nz)}. */
    @FunctionalInterface
    public interface Sink {
        void vertex(float x, float y, float z, int argb, float u, float v, float nx, float ny, float nz);
    }

    /** Synthetic-UV step. */
    private static final float TEX = 1f / 64f;

    private static final int MAX_DEPTH = 64;

    /**
     * Pose stack with a paired normal matrix per level. Levels above 0
     * are allocated on first use by {@link #push}.
     */
    private final Matrix4f[] poses = new Matrix4f[MAX_DEPTH];
    private final Matrix3f[] normals = new Matrix3f[MAX_DEPTH];

    private Sink out;
    private Material pass;
    /** Saved face-winding flip flag per depth, restored by {@link #pop}. */
    private final boolean[] flipStack = new boolean[MAX_DEPTH];
    private int depth;
    private boolean flipped;

    private Material material = Material.SOLID;
    private int uvSeed;

    /** Scratch corners in local space: 0–3 the start ring, 4–7 the end ring. */
    private final Vector3f[] p = new Vector3f[8];
    private final Vector3f normal = new Vector3f();
    private final Vector3f d1 = new Vector3f(), d2 = new Vector3f();
    private final Vector3f off = new Vector3f();
    private final Vector3f ta = new Vector3f(), tb = new Vector3f(), tc = new Vector3f();
    private final Vector3f segDir = new Vector3f();
    private final Quaternionf rotation = new Quaternionf();
    private final Matrix3f scratchNormal = new Matrix3f();
    private final Vector3f outPos = new Vector3f(), outNormal = new Vector3f();

    public Mesh() {
        poses[0] = new Matrix4f();
        normals[0] = new Matrix3f();
        for (int i = 0; i < p.length; i++) p[i] = new Vector3f();
    }

    /**
     * Convenience constructor mirroring {@link #begin}. Identical to
     * {@code new Mesh(); mesh.begin(pose, normal, out, pass)}.
     */
    public Mesh(Matrix4fc pose, Matrix3fc normal, Sink out, Material pass) {
        this();
        begin(pose, normal, out, pass);
    }

    /**
     * Bind the mesh to a starting pose and pass. {@code pose} and
     * {@code normal} are copied into the depth-0 matrices. Resets
     * {@link #material} to {@link Material#SOLID} and clears any
     * depth/flip state.
     */
    public Mesh begin(Matrix4fc pose, Matrix3fc normal, Sink out, Material pass) {
        poses[0].set(pose);
        normals[0].set(normal);
        this.out = out;
        this.pass = pass;
        this.depth = 0;
        this.flipped = false;
        this.material = Material.SOLID;
        this.uvSeed = 0;
        return this;
    }

    /** Pass the mesh was bound to. */
    public Material pass() {
        return pass;
    }

    /** True when the current pass matches {@code m}. */
    public boolean drawing(Material m) {
        return pass == m;
    }

    /** Tag subsequent geometry as belonging to material {@code m}. */
    public Mesh material(Material m) {
        material = m;
        return this;
    }

    public Material material() {
        return material;
    }

    // ================= transform stack =================

    public void push() {
        if (poses[depth + 1] == null) {
            poses[depth + 1] = new Matrix4f();
            normals[depth + 1] = new Matrix3f();
        }
        poses[depth + 1].set(poses[depth]);
        normals[depth + 1].set(normals[depth]);
        flipStack[depth] = flipped;
        depth++;
    }

    public void pop() {
        depth--;
        flipped = flipStack[depth];
    }

    /** Translate in the current local frame. Doesn't affect the normal matrix. */
    public void translate(float x, float y, float z) {
        poses[depth].translate(x, y, z);
    }

    public void rotX(float rad) {
        if (rad != 0f) {
            poses[depth].rotateX(rad);
            normals[depth].rotateX(rad);
        }
    }

    public void rotY(float rad) {
        if (rad != 0f) {
            poses[depth].rotateY(rad);
            normals[depth].rotateY(rad);
        }
    }

    public void rotZ(float rad) {
        if (rad != 0f) {
            poses[depth].rotateZ(rad);
            normals[depth].rotateZ(rad);
        }
    }

    /**
     * Uniformly scale the local frame. A negative factor negates the
     * normal matrix and flips the face winding (tracked by {@link #flipped}
     * so {@link #quad} emits vertices in reverse order).
     */
    public void scale(float s) {
        poses[depth].scale(s);
        if (s < 0) {
            normals[depth].scale(-1.0f);
            flipped = !flipped;
        }
    }

    /** Mirror across the YZ plane (flip X). */
    public void mirrorX() {
        poses[depth].scale(-1, 1, 1);
        normals[depth].scale(-1, 1, 1);
        flipped = !flipped;
    }

    /**
     * Compose {@code matrix} onto the current pose <em>and</em> its
     * inverse-transpose onto the current normal matrix, leaving the two
     * consistent. A negative determinant flips the face winding.
     */
    public void mulPose(Matrix4fc matrix) {
        poses[depth].mul(matrix);
        normals[depth].mul(scratchNormal.set(matrix).invert().transpose());
        if (matrix.determinant3x3() < 0) flipped = !flipped;
    }

    // ================= common shapes =================

    /** Quarter turn about X (positive direction). */
    public void pointUp() {
        rotX(1.5707964f);
    }

    /** Quarter turn about X (negative direction). */
    public void pointDown() {
        rotX(-1.5707964f);
    }

    // ================= frustum — the basis primitive =================

    /**
     * Frustum from the local origin to {@code (0,0,len)}: {@code w0 × h0}
     * start section and {@code w1 × h1} end section, colour
     * {@code c0} at the start ring and {@code c1} at the end ring.
     */
    public void frustum(float len, float w0, float h0, float w1, float h1, int c0, int c1) {
        frustumAt(0f, 0f, 0f, len, w0, h0, w1, h1, 0f, 0f, c0, c1);
    }

    /**
     * {@link #frustum} with a skewed end face: ({@code dx,dy}) is where
     * the end ring's centre sits relative to the start ring's centre,
     * perpendicular to {@code len}.
     */
    public void frustumSkew(
            float len, float w0, float h0, float w1, float h1, float dx, float dy, int c0, int c1) {
        frustumAt(0f, 0f, 0f, len, w0, h0, w1, h1, dx, dy, c0, c1);
    }

    /** Axis-aligned box from {@code (x0,y0,z0)} to {@code (x1,y1,z1)}, built as a straight frustum along Z. */
    public void box(float x0, float y0, float z0, float x1, float y1, float z1, int color) {
        float w = x1 - x0, h = y1 - y0;
        frustumAt((x0 + x1) * 0.5f, (y0 + y1) * 0.5f, z0, z1 - z0, w, h, w, h, 0f, 0f, color, color);
    }

    /** Cube centred at {@code (x,y,z)}; half-extent is {@code size/2} on every axis. */
    public void cube(float x, float y, float z, float size, int color) {
        float r = size * 0.5f;
        box(x - r, y - r, z - r, x + r, y + r, z + r, color);
    }

    /**
     * Tube spanning {@code a → b} in the current local frame, ramping
     * width {@code w0 → w1} and colour {@code c0 → c1}. Built on
     * {@link #frustum} with the local frame rotated onto the segment.
     * Skipped when the material doesn't match the pass or the segment
     * is degenerate.
     */
    public void segment(Vector3fc a, Vector3fc b, float w0, float w1, int c0, int c1) {
        if (pass != material) return;
        b.sub(a, segDir);
        float len = segDir.length();
        if (len < 1e-4f) return;
        segDir.div(len);

        push();
        translate(a.x(), a.y(), a.z());
        rotation.rotationTo(0f, 0f, 1f, segDir.x, segDir.y, segDir.z);
        poses[depth].rotate(rotation);
        normals[depth].rotate(rotation);
        frustum(len, w0, w0, w1, w1, c0, c1);
        pop();
    }

    /**
     * Double-sided slab of the given thickness over the triangle
     * {@code a, b, c}, each corner with its own colour.
     */
    public void slab(Vector3fc a, Vector3fc b, Vector3fc c, float thickness, int ca, int cb, int cc) {
        if (pass != material) return;
        b.sub(a, d1);
        c.sub(a, d2);
        d1.cross(d2, normal);
        if (normal.lengthSquared() < 1e-8f) return;
        normal.normalize();

        normal.mul(thickness * 0.5f, off);
        a.add(off, ta);
        b.add(off, tb);
        c.add(off, tc);
        triangle(ta, tb, tc, ca, cb, cc, normal);

        a.sub(off, ta);
        b.sub(off, tb);
        c.sub(off, tc);
        normal.negate();
        triangle(ta, tc, tb, ca, cc, cb, normal);
    }

    /**
     * Fill primitive the frustum and box methods route through: build
     * the start/end rings at the given offsets and emit the four sides
     * plus both end caps. A cap is skipped when its area is near zero.
     */
    private void frustumAt(
            float ox,
            float oy,
            float oz,
            float len,
            float w0,
            float h0,
            float w1,
            float h1,
            float dx,
            float dy,
            int c0,
            int c1) {
        if (pass != material || len <= 0f) return;
        float a0 = w0 * 0.5f, b0 = h0 * 0.5f;
        float a1 = w1 * 0.5f, b1 = h1 * 0.5f;
        float ex = ox + dx, ey = oy + dy, ez = oz + len;
        // Start ring takes colour c0, end ring c1.
        p[0].set(ox - a0, oy - b0, oz); // start ring
        p[1].set(ox + a0, oy - b0, oz); // start ring
        p[2].set(ox + a0, oy + b0, oz); // start ring
        p[3].set(ox - a0, oy + b0, oz); // start ring
        p[4].set(ex - a1, ey - b1, ez); // end ring
        p[5].set(ex + a1, ey - b1, ez); // end ring
        p[6].set(ex + a1, ey + b1, ez); // end ring
        p[7].set(ex - a1, ey + b1, ez); // end ring

        int seed = uvSeed++;
        float u0 = ((seed * 13) & 31) * TEX;
        float v0 = ((seed * 7 + 5) & 15) * TEX;
        float su = Math.max(w0, w1) * TEX;
        float sh = Math.max(h0, h1) * TEX;
        float sl = Math.min(len, 30f) * TEX;
        // UV extents follow the face size; the length is capped at 30.

        quad(p[0], p[1], p[5], p[4], c0, c0, c1, c1, u0, v0, su, sl);
        quad(p[1], p[2], p[6], p[5], c0, c0, c1, c1, u0, v0, sh, sl);
        quad(p[2], p[3], p[7], p[6], c0, c0, c1, c1, u0, v0, su, sl);
        quad(p[3], p[0], p[4], p[7], c0, c0, c1, c1, u0, v0, sh, sl);

        if (w0 * h0 > 1e-4f) quad(p[3], p[2], p[1], p[0], c0, c0, c0, c0, u0, v0, su, sh);
        if (w1 * h1 > 1e-4f) quad(p[4], p[5], p[6], p[7], c1, c1, c1, c1, u0, v0, su, sh);
    }

    // ================= emission =================

    private void quad(
            Vector3f a,
            Vector3f b,
            Vector3f c,
            Vector3f d,
            int ca,
            int cb,
            int cc,
            int cd,
            float u0,
            float v0,
            float su,
            float sv) {
        c.sub(a, d1);
        d.sub(b, d2);
        d1.cross(d2, normal);
        if (normal.lengthSquared() < 1e-10f) return;
        normal.normalize();

        float u1 = u0 + su, v1 = v0 + sv;
        if (!flipped) {
            vertex(a, ca, u0, v0);
            vertex(b, cb, u1, v0);
            vertex(c, cc, u1, v1);
            vertex(d, cd, u0, v1);
        } else {
            vertex(a, ca, u0, v0);
            vertex(d, cd, u0, v1);
            vertex(c, cc, u1, v1);
            vertex(b, cb, u1, v0);
        }
    }

    private void triangle(Vector3f a, Vector3f b, Vector3f c, int ca, int cb, int cc, Vector3f n) {
        normal.set(n);
        float u0 = ((uvSeed++ * 11) & 31) * TEX;
        float u1 = u0 + TEX * 16f;
        // Emitted as a quad with the last corner repeated.
        if (!flipped) {
            vertex(a, ca, u0, 0);
            vertex(b, cb, u1, 0);
            vertex(c, cc, u1, TEX * 16f);
            vertex(c, cc, u1, TEX * 16f);
        } else {
            vertex(a, ca, u0, 0);
            vertex(c, cc, u1, TEX * 16f);
            vertex(c, cc, u1, TEX * 16f);
            vertex(b, cb, u1, 0);
        }
    }

    private void vertex(Vector3f pos, int argb, float u, float v) {
        if (pass == Material.SOLID) argb |= 0xFF000000;
        poses[depth].transformPosition(pos, outPos);
        normals[depth].transform(normal, outNormal).normalize();
        out.vertex(outPos.x, outPos.y, outPos.z, argb, u, v, outNormal.x, outNormal.y, outNormal.z);
    }
}
