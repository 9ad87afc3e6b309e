/*
 * Static drawing helpers for a GUI screen, built around a private Shape that collects four-vertex
 * groups (axis-aligned rects or free quads) and submits them once. A public helper creates a
 * Shape, adds geometry through the private chamfer and chamferOutline overloads or direct rect and
 * quad calls, then calls submit. While vertices are added, Shape grows its bounding box; submit
 * turns that box into screen bounds using the current pose and clips them to the active scissor.
 * The text helpers upper-case strings and lay them out one code point at a time with a one-pixel
 * gap, so tracked and trackedWidth must advance identically.
 */
package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.client.GuiAccess;
import cz.gartadex.notears.client.render.Colors;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.IntUnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;

/**
 * The screen's colors and drawing helpers: chamfered rects and outlines,
 * gradients, ellipses and tracked caps text.
 *
 * <p>Each shape helper collects its quads into one {@link Shape} and submits
 * them as a single render state.
 */
final class Theme {

    static final int BACKDROP = 0xE8080709;

    static final int SIDEBAR = 0xFF101014;
    static final int PANEL = 0xFF141319;
    static final int PREVIEW = 0xFF0C0B10;
    static final int CARD = 0xFF1B1A21;
    static final int CARD_HOVER = 0xFF24222B;
    static final int CARD_SELECTED = 0xFF2A161D;
    static final int EDGE = 0xFF26242D;
    static final int EDGE_HOVER = 0xFF45424F;
    static final int LINE = 0xFF211F28;
    static final int TRACK = 0xFF2A2831;
    static final int ACCENT = 0xFFFA1E4E;
    static final int ACCENT_HOT = 0xFFFF4D72;
    static final int ACCENT_DEEP = 0xFF8C1230;
    static final int TEXT = 0xFFF3F2F5;
    static final int MUTED = 0xFF8F8D99;
    static final int DIM = 0xFF55535F;

    /**
     * Corner bit flags combined with OR; for example TOP_LEFT | BOTTOM_RIGHT is 9 and cuts only
     * those two corners.
     */
    static final int TOP_LEFT = 1;
    static final int TOP_RIGHT = 2;
    static final int BOTTOM_RIGHT = 4;
    static final int BOTTOM_LEFT = 8;

    private Theme() {
    }

    /**
     * Fills a rect with {@code corners} cut at {@code cut} units; each cut is
     * a 45° step edge.
     */
    static void chamfer(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int cut,
            int corners, int color) {
        Shape s = new Shape();
        chamfer(s, x0, y0, x1, y1, cut, corners, color);
        s.submit(g);
    }

    private static void chamfer(Shape s, int x0, int y0, int x1, int y1, int cut, int corners,
            int color) {
        // The cut is clamped to half the shorter side so cuts on opposite corners cannot overlap;
        // a 10x6 rect asked for cut 5 gets 3, and a zero or negative result falls back to a plain
        // rect.
        cut = Math.min(cut, Math.min(x1 - x0, y1 - y0) / 2);
        if (cut <= 0 || corners == 0) {
            s.rect(x0, y0, x1, y1, color);
            return;
        }
        // Each cap is cut rows tall when either corner on that side is flagged, otherwise zero, so
        // the middle band then reaches that edge.
        int top = (corners & (TOP_LEFT | TOP_RIGHT)) != 0 ? cut : 0;
        int bottom = (corners & (BOTTOM_LEFT | BOTTOM_RIGHT)) != 0 ? cut : 0;
        // Middle band first, then the top and bottom caps row by row.
        s.rect(x0, y0 + top, x1, y1 - bottom, color);
        for (int row = 0; row < top; row++) {
            // The inset shrinks by one per row: with cut 3, rows 0, 1 and 2 are inset 3, 2 and 1,
            // and the band beneath starts at full width, giving a 45° step.
            int inset = cut - row;
            s.rect(x0 + ((corners & TOP_LEFT) != 0 ? inset : 0), y0 + row,
                    x1 - ((corners & TOP_RIGHT) != 0 ? inset : 0), y0 + row + 1, color);
        }
        for (int row = 0; row < bottom; row++) {
            int inset = cut - row;
            // The bottom cap mirrors the top, counting rows upward from y1 - 1.
            s.rect(x0 + ((corners & BOTTOM_LEFT) != 0 ? inset : 0), y1 - 1 - row,
                    x1 - ((corners & BOTTOM_RIGHT) != 0 ? inset : 0), y1 - row, color);
        }
    }

    /**
     * Chamfered outline: 1px straight edges joined by diagonal steps at the
     * cut corners.
     */
    static void chamferOutline(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int cut,
            int corners, int color) {
        Shape s = new Shape();
        chamferOutline(s, x0, y0, x1, y1, cut, corners, color);
        s.submit(g);
    }

    private static void chamferOutline(Shape s, int x0, int y0, int x1, int y1, int cut,
            int corners, int color) {
        // The extra max with 0 keeps every offset non-negative when the cut is negative or the
        // rect is inverted.
        cut = Math.max(0, Math.min(cut, Math.min(x1 - x0, y1 - y0) / 2));
        int tl = (corners & TOP_LEFT) != 0 ? cut : 0;
        int tr = (corners & TOP_RIGHT) != 0 ? cut : 0;
        int br = (corners & BOTTOM_RIGHT) != 0 ? cut : 0;
        int bl = (corners & BOTTOM_LEFT) != 0 ? cut : 0;
        // The four straight edges are shortened by the cut at each flagged end; the diagonals
        // below fill the gaps.
        s.rect(x0 + tl, y0, x1 - tr, y0 + 1, color);
        s.rect(x0 + bl, y1 - 1, x1 - br, y1, color);
        s.rect(x0, y0 + tl, x0 + 1, y1 - bl, color);
        s.rect(x1 - 1, y0 + tr, x1, y1 - br, color);
        // With cut 3 the top-left diagonal adds pixels (x0+2, y0+1) and (x0+1, y0+2), joining the
        // top edge that starts at x0+3 to the left edge that starts at y0+3; the other corners use
        // the same mirrored arithmetic.
        for (int i = 1; i < cut; i++) {
            if (tl > 0) {
                s.rect(x0 + tl - i, y0 + i, x0 + tl - i + 1, y0 + i + 1, color);
            }
            if (tr > 0) {
                s.rect(x1 - 1 - tr + i, y0 + i, x1 - tr + i, y0 + i + 1, color);
            }
            if (br > 0) {
                s.rect(x1 - 1 - br + i, y1 - 1 - i, x1 - br + i, y1 - i, color);
            }
            if (bl > 0) {
                s.rect(x0 + bl - i, y1 - 1 - i, x0 + bl - i + 1, y1 - i, color);
            }
        }
    }

    /** Three outline rings around a chamfered rect, fading outward. */
    static void glow(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int cut, int corners,
            int color, float strength) {
        Shape s = new Shape();
        // Ring i grows the rect by i on every side and the cut by i/2 (0, 1, 1), keeping the
        // corner step roughly parallel; alpha is scaled by strength times 0.30, 0.18 and 0.06, so
        // outer rings are fainter.
        for (int i = 1; i <= 3; i++) {
            chamferOutline(s, x0 - i, y0 - i, x1 + i, y1 + i, cut + i / 2, corners,
                    fade(color, strength * (0.42F - i * 0.12F)));
        }
        s.submit(g);
    }

    /** A filled triangle in the top-right corner ending at {@code x1}, {@code y0}. */
    static void cornerTag(GuiGraphicsExtractor g, int x1, int y0, int cut, int color) {
        Shape s = new Shape();
        // Rows are cut - 1 - row wide and right-aligned to x1: with cut 4 the widths are 3, 2 and
        // 1. A cut of 1 or less draws nothing.
        for (int row = 0; row < cut - 1; row++) {
            s.rect(x1 - (cut - 1 - row), y0 + row, x1, y0 + row + 1, color);
        }
        s.submit(g);
    }

    /** Hollow chamfered square crossed by a diagonal: the empty-slot mark. */
    static void emptySlot(GuiGraphicsExtractor g, int x, int y, int width, int height,
            int color) {
        // The mark is two fifths of the shorter side, at least 8, and centred; a 40x30 area gives
        // size 12.
        int size = Math.max(8, Math.min(width, height) * 2 / 5);
        int fx0 = x + (width - size) / 2;
        int fy0 = y + (height - size) / 2;
        int fx1 = fx0 + size;
        int fy1 = fy0 + size;
        Shape s = new Shape();
        chamferOutline(s, fx0, fy0, fx1, fy1, 3, BOTTOM_RIGHT, color);
        // A 1px diagonal from near the top-right toward the bottom-left, stopping two pixels short
        // of each end so it does not touch the outline.
        for (int i = 2; i < size - 2; i++) {
            s.rect(fx1 - 1 - i, fy0 + i, fx1 - i, fy0 + i + 1, color);
        }
        s.submit(g);
    }

    /** A 2px wide slash, 7px tall, leaning right. */
    static void slash(GuiGraphicsExtractor g, int x, int y, int color) {
        Shape s = new Shape();
        for (int row = 0; row < 7; row++) {
            // Integer division gives offsets 2, 1, 1, 1, 0, 0, 0 for rows 0 to 6, so the top sits
            // two pixels right of the bottom.
            int sx = x + (6 - row) / 3;
            s.rect(sx, y + row, sx + 2, y + row + 1, color);
        }
        s.submit(g);
    }

    /** Diagonal 1px stripes at {@code gap} spacing across the rect's height. */
    static void stripes(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int gap,
            int color) {
        Shape s = new Shape();
        int height = y1 - y0;
        // Starting height pixels left of x0 lets stripes whose top lands inside the rect begin off
        // its left side. Each stripe is a parallelogram shifted height pixels between bottom and
        // top, so it runs at 45°. The gap must be positive or the loop never advances.
        for (int x = x0 - height; x < x1; x += gap) {
            s.quad(x, y1, x + 1, y1, x + 1 + height, y0, x + height, y0, color, color, color,
                    color);
        }
        s.submit(g);
    }

    /** Horizontal gradient fill (left to right). */
    static void hGradient(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int left,
            int right) {
        Shape s = new Shape();
        // Vertices run bottom-left, bottom-right, top-right, top-left, so left colors the left
        // pair and right the right pair.
        s.quad(x0, y1, x1, y1, x1, y0, x0, y0, left, right, right, left);
        s.submit(g);
    }

    /** Fills 1px columns, each with the color given for its offset from {@code x0}. */
    static void columns(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
            IntUnaryOperator color) {
        Shape s = new Shape();
        for (int x = x0; x < x1; x++) {
            // The operator gets the offset 0 to width - 1, not the absolute x; columns whose color
            // has zero alpha add no vertices.
            s.rect(x, y0, x + 1, y1, color.applyAsInt(x - x0));
        }
        s.submit(g);
    }

    /**
     * Filled ellipse as a fan from the center, shaded from {@code inner} at
     * the center to {@code outer} at the rim.
     */
    static void radial(GuiGraphicsExtractor g, float cx, float cy, float rx, float ry, int inner,
            int outer) {
        Shape s = new Shape();
        // Each segment is a quad with two vertices at the centre, which makes it a triangle;
        // centre vertices take inner and rim vertices outer, so the color blends along each
        // radius.
        int segments = 56;
        for (int i = 0; i < segments; i++) {
            float a0 = 6.2831855F * i / segments;
            float a1 = 6.2831855F * (i + 1) / segments;
            float ax0 = cx + Mth.cos(a1) * rx;
            float ay0 = cy + Mth.sin(a1) * ry;
            float ax1 = cx + Mth.cos(a0) * rx;
            float ay1 = cy + Mth.sin(a0) * ry;
            s.quad(cx, cy, ax0, ay0, ax1, ay1, cx, cy, inner, outer, outer, inner);
        }
        s.submit(g);
    }

    /**
     * Elliptic ring of the given thickness as a quad strip, shaded from
     * {@code inner} at the inner edge to {@code outer} at the outer edge.
     */
    static void ring(GuiGraphicsExtractor g, float cx, float cy, float rx, float ry,
            float thickness, int inner, int outer) {
        Shape s = new Shape();
        float irx = Math.max(0F, rx - thickness);
        // The inner vertical radius is scaled by ry/rx so the band thins in proportion on both
        // axes: rx 20, ry 10 and thickness 4 give an inner 16 by 8. The 0.01 floor avoids division
        // by zero.
        float iry = Math.max(0F, ry - thickness * ry / Math.max(rx, 0.01F));
        int segments = 72;
        for (int i = 0; i < segments; i++) {
            float a0 = 6.2831855F * i / segments;
            float a1 = 6.2831855F * (i + 1) / segments;
            float c0 = Mth.cos(a0);
            float s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1);
            float s1 = Mth.sin(a1);
            // Quad per segment: outer a0, inner a0, inner a1, outer a1.
            s.quad(cx + c0 * rx, cy + s0 * ry,
                    cx + c0 * irx, cy + s0 * iry,
                    cx + c1 * irx, cy + s1 * iry,
                    cx + c1 * rx, cy + s1 * ry,
                    outer, inner, inner, outer);
        }
        s.submit(g);
    }

    /** Tracked caps: one pixel between glyphs. Returns the width. */
    static int tracked(GuiGraphicsExtractor g, Font font, String text, int x, int y, int color,
            boolean bold) {
        int cx = x;
        // Locale.ROOT keeps upper-casing independent of the default locale.
        String upper = text.toUpperCase(Locale.ROOT);
        for (int i = 0; i < upper.length(); ) {
            int codePoint = upper.codePointAt(i);
            Component glyph = glyph(codePoint, bold);
            // Spaces are not drawn but still advance by their width plus the one-pixel gap.
            if (codePoint != ' ') {
                g.text(font, glyph, cx, y, color, false);
            }
            cx += font.width(glyph) + 1;
            // Stepping by code point keeps a surrogate pair together as one glyph.
            i += Character.charCount(codePoint);
        }
        // Drops the gap after the last glyph; empty text returns 0.
        return Math.max(0, cx - x - 1);
    }

    /** The tracked width without drawing. */
    static int trackedWidth(Font font, String text, boolean bold) {
        int width = 0;
        String upper = text.toUpperCase(Locale.ROOT);
        for (int i = 0; i < upper.length(); ) {
            int codePoint = upper.codePointAt(i);
            // Must use the same per-glyph advance as tracked, including bold, which changes glyph
            // widths, so measured and drawn widths agree.
            width += font.width(glyph(codePoint, bold)) + 1;
            i += Character.charCount(codePoint);
        }
        return Math.max(0, width - 1);
    }

    private static Component glyph(int codePoint, boolean bold) {
        Component glyph = Component.literal(new String(Character.toChars(codePoint)));
        return bold ? glyph.copy().withStyle(ChatFormatting.BOLD) : glyph;
    }

    static void text(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color) {
        g.text(font, text, x, y, color, false);
    }

    static int mix(int a, int b, float t) {
        return Colors.lerp(a, b, t);
    }

    static int fade(int argb, float factor) {
        // Only alpha is scaled, with the factor clamped to 0..1, and RGB is kept; alpha 0xFF with
        // 0.5 becomes round(127.5) = 128.
        int alpha = Math.round((argb >>> 24) * Mth.clamp(factor, 0F, 1F));
        return (alpha << 24) | (argb & 0xFFFFFF);
    }

    /** Collects colored quads and submits them as one render state. */
    private static final class Shape {

        /**
         * Two floats per vertex in xy and one int per vertex in colors, with count vertices used;
         * the initial size holds 32 vertices, or 8 quads.
         */
        private float[] xy = new float[64];
        private int[] colors = new int[32];
        private int count;

        /**
         * The bounds start at opposite extremes so the first vertex sets all four.
         */
        private float minX = Float.MAX_VALUE;
        private float minY = Float.MAX_VALUE;
        private float maxX = -Float.MAX_VALUE;
        private float maxY = -Float.MAX_VALUE;

        void rect(int x0, int y0, int x1, int y1, int color) {
            // Empty or inverted rects and fully transparent colors add no vertices, so a shape
            // made only of these is skipped by submit.
            if (x1 <= x0 || y1 <= y0 || (color >>> 24) == 0) {
                return;
            }
            quad(x0, y1, x1, y1, x1, y0, x0, y0, color, color, color, color);
        }

        /** Corners in order bottom-left, bottom-right, top-right, top-left. */
        void quad(float ax, float ay, float bx, float by, float cx, float cy, float dx,
                float dy, int ca, int cb, int cc, int cd) {
            vertex(ax, ay, ca);
            vertex(bx, by, cb);
            vertex(cx, cy, cc);
            vertex(dx, dy, cd);
        }

        private void vertex(float x, float y, int color) {
            // Both arrays grow together when colors is full; colors doubles to 2 * count and xy to
            // 4 * count, keeping two floats per vertex slot.
            if (count == colors.length) {
                colors = Arrays.copyOf(colors, count * 2);
                xy = Arrays.copyOf(xy, count * 4);
            }
            xy[count * 2] = x;
            xy[count * 2 + 1] = y;
            colors[count] = color;
            count++;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }

        void submit(GuiGraphicsExtractor g) {
            if (count == 0) {
                return;
            }
            // The pose is copied into a new matrix when the state is built.
            Matrix3x2f pose = new Matrix3x2f(g.pose());
            ScreenRectangle scissor = GuiAccess.scissor(g);
            int x0 = Mth.floor(minX);
            int y0 = Mth.floor(minY);
            // A zero-width or zero-height box is widened to one pixel so the bounds rectangle is
            // never empty.
            int x1 = Math.max(x0 + 1, Mth.ceil(maxX));
            int y1 = Math.max(y0 + 1, Mth.ceil(maxY));
            // The vertex box is mapped through the pose and then intersected with the scissor;
            // when the result is null, nothing is submitted.
            ScreenRectangle bounds = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0)
                    .transformMaxBounds(pose);
            if (scissor != null) {
                bounds = scissor.intersection(bounds);
            }
            if (bounds == null) {
                return;
            }
            // The arrays are trimmed to exactly count vertices before being handed to the render
            // state.
            GuiAccess.add(g, new ShapeRenderState(pose, Arrays.copyOf(xy, count * 2),
                    Arrays.copyOf(colors, count), scissor, bounds));
        }
    }
}
