/*
 * Gives a Mesh an identity pose and normal matrix and a sink that records each vertex. It then
 * checks which material pass geometry is emitted in, the colour each pass gives it, and that every
 * quad winds counter-clockwise about its normal, also after reflecting transforms.
 */
package cz.gartadex.notears.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** {@link Mesh}: passes, colours and face winding. */
class MeshTest {

    /** Each emitted vertex as {x, y, z, argb, nx, ny, nz}. */
    private static List<float[]> emit(Mesh.Material pass, Consumer<Mesh> geometry) {
        // The Mesh is bound to one pass, so geometry drawn under another material never reaches
        // the list; UV values are dropped.
        List<float[]> out = new ArrayList<>();
        geometry.accept(new Mesh(new Matrix4f(), new Matrix3f(),
                (x, y, z, argb, u, v, nx, ny, nz) -> out.add(new float[] {x, y, z, argb, nx, ny, nz}), pass));
        return out;
    }

    @Test
    void onlyTheBoundPassIsEmittedAndTheSolidPassIsOpaque() {
        Consumer<Mesh> both = m -> {
            m.material(Mesh.Material.SOLID).cube(0, 0, 0, 2, 0x80FF0000);
            m.material(Mesh.Material.TRANSLUCENT).box(0, 0, 0, 1, 1, 1, 0x4000FF00);
        };
        List<float[]> solid = emit(Mesh.Material.SOLID, both);
        List<float[]> translucent = emit(Mesh.Material.TRANSLUCENT, both);
        // A cube and a box each have six faces of four vertices, 24 in all, so each pass got
        // exactly its own shape.
        assertEquals(24, solid.size());
        assertEquals(24, translucent.size());
        // The solid pass forces alpha to 0xFF: 0x80FF0000 comes out 0xFFFF0000, while the
        // translucent pass keeps its 0x40.
        assertTrue(solid.stream().allMatch(v -> (int) v[3] == 0xFFFF0000));
        assertTrue(translucent.stream().allMatch(v -> (int) v[3] == 0x4000FF00));
        // Nothing is drawn under GLOW, so that pass emits nothing.
        assertEquals(0, emit(Mesh.Material.GLOW, both).size());
    }

    /** Whether every quad winds counter-clockwise about its own normal. */
    private static boolean windsWithItsNormals(List<float[]> vertices) {
        // Takes vertices four at a time as one quad and uses the first three as a, b and c; (b −
        // a) × (c − a) must point along a's normal, a dot product above zero.
        for (int i = 0; i < vertices.size(); i += 4) {
            float[] a = vertices.get(i), b = vertices.get(i + 1), c = vertices.get(i + 2);
            Vector3f winding = new Vector3f(b[0] - a[0], b[1] - a[1], b[2] - a[2])
                    .cross(c[0] - a[0], c[1] - a[1], c[2] - a[2]);
            if (winding.dot(a[4], a[5], a[6]) <= 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    void mirroringAndANegativeScaleFlipTheWinding() {
        assertTrue(windsWithItsNormals(emit(Mesh.Material.SOLID, m -> m.box(1, 0, 0, 3, 2, 4, -1))));
        // mirrorX and a negative scale each reflect space, which alone would reverse the winding;
        // the quads must still wind with their normals.
        assertTrue(windsWithItsNormals(emit(Mesh.Material.SOLID, m -> {
            m.mirrorX();
            m.box(1, 0, 0, 3, 2, 4, -1);
        })));
        assertTrue(windsWithItsNormals(emit(Mesh.Material.SOLID, m -> {
            m.scale(-2f);
            m.box(1, 0, 0, 3, 2, 4, -1);
        })));
        List<float[]> mirrored = emit(Mesh.Material.SOLID, m -> {
            m.mirrorX();
            m.box(1, 0, 0, 3, 2, 4, -1);
        });
        // The box spans x 1 to 3; mirrored about x = 0, every vertex lands at x −1 or less.
        assertTrue(mirrored.stream().allMatch(v -> v[0] <= -1f), "drawn on the other side");
    }
}
