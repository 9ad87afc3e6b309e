package cz.gartadex.notears.client.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * Per-avatar animation state. The wing spread and the flight amount are eased
 * toward targets derived from the player's state with time-based smoothing.
 * Flap and flutter phases advance at a speed proportional to the current flight
 * amount, and the tail swing is a damped spring driven by the body's turn rate.
 * The smoothed values live in a per-key memory between renders.
 */
public final class Anim {

    /** Smoothed state of one avatar, stored in {@link #MEMORY} under its memory key. */
    private static final class Memory {
        /**
         * Animation time and body yaw at the last step, used for the elapsed time and the turn
         * rate.
         */
        float lastTime;
        float lastBodyRot;
        /** Last frame in which the animation advanced — see {@link #firstRenderThisFrame}. */
        long lastFrame = Long.MIN_VALUE;
        /** Smoothed wing extension. */
        float spread = 0.18f;
        /** Smoothed flight blend: 1 = full flapping, 0 = resting. */
        float flight;
        float flapPhase;
        float flutterPhase;
        float swing;
        float swingVelocity;

        Memory(float time, float bodyRot) {
            this.lastTime = time;
            this.lastBodyRot = bodyRot;
        }
    }

    /** Key = memory key (entity id, or its complement for previews). */
    private static final Map<Integer, Memory> MEMORY = new HashMap<>();

    /** Facts about the avatar used to advance this frame's animation. */
    public record Input(
            int entityId,
            float time,
            float bodyRot,
            float walkPos,
            float walkSpeed,
            boolean crouching,
            boolean fallFlying,
            boolean swimming,
            boolean creativeFlying,
            boolean airborne,
            double motionY
    ) {}

    public final float time;
    public final float walkPos;
    public final float walkSpeed;
    public final boolean crouching;

    /** 0 = wings folded, 1 = fully extended. */
    public final float spread;

    /** Flapping offset in radians, scaled by the flight amount. */
    public final float flap;
    /** 0..1 how much the wings flap. */
    public final float flight;
    /** Accumulated flutter phase. */
    public final float flutter;
    /** Physical tail swing. */
    public final float swing;

    /** Deterministic 0..1 seed derived from the entity id. */
    public final float seed;

    private Anim(Input in, Memory s) {
        this.time = in.time();
        this.walkPos = in.walkPos();
        this.walkSpeed = Mth.clamp(in.walkSpeed(), 0f, 1f);
        this.crouching = in.crouching();

        this.spread = s.spread;
        this.flight = s.flight;
        // The amplitude grows with flight: 0.07 rad at rest, 0.62 rad at full flight, about 0.35
        // at flight 0.5.
        this.flap = Mth.sin(s.flapPhase) * Mth.lerp(s.flight, 0.07f, 0.62f);
        this.flutter = s.flutterPhase;
        this.swing = s.swing;

        // Multiplying by the odd constant scatters neighbouring ids, and int overflow simply
        // wraps. The unsigned shift keeps the top 24 bits, and dividing by 2^24 gives [0,1), e.g.
        // top bits 0x800000 give 0.5.
        this.seed = ((in.entityId() * 0x9E3779B9) >>> 8) / (float) (1 << 24); // deterministic [0,1)
    }

    /**
     * Returns the animation for this render. When {@code advance} is set, the smoothed
     * memory is stepped by the time elapsed since the last step; otherwise the stored
     * state is returned unchanged.
     */
    public static Anim update(Input in, int memoryKey, boolean advance, boolean forceFlight) {
        Memory s = memory(memoryKey, in);
        // Without advance, extra renders in the same frame show the stored pose unchanged.
        if (!advance) {
            return new Anim(in, s);
        }

        float spreadTarget;
        float flightTarget;
        if (forceFlight || in.creativeFlying()) {
            flightTarget = 1f;
            spreadTarget = 1f;
        } else if (in.fallFlying()) {
            // Elytra gliding — max spread, partial flight.
            flightTarget = 0.85f;
            spreadTarget = 1f;
        } else if (in.airborne()) {
            // motionY is the height change per tick; below -0.45 counts as a fast fall, which
            // spreads the wings wider.
            boolean falling = in.motionY() < -0.45;
            flightTarget = falling ? 0.55f : 0.3f;
            spreadTarget = falling ? 0.95f : 0.6f;
        } else {
            flightTarget = 0f;
            spreadTarget = 0.18f;
        }
        // Crouching folds the wings.
        if (in.crouching() && !forceFlight) {
            spreadTarget = 0f;
        }
        // Swimming keeps the wings nearly folded and still.
        if (in.swimming()) {
            spreadTarget = 0.1f;
            flightTarget = 0f;
        }

        step(in, s, spreadTarget, flightTarget);

        return new Anim(in, s);
    }

    /**
     * Eases the avatar toward a showcase pose — spread and slightly flapping, or resting —
     * regardless of its movement. Uses the same smoothed memory as live players, so the
     * transition between poses is smooth.
     */
    public static Anim showcase(Input in, int memoryKey, boolean spreadWings) {
        Memory s = memory(memoryKey, in);
        // Steps on every call, without the once-per-frame check; dt stays zero if the time has not
        // moved.
        step(in, s, spreadWings ? 1f : 0.18f, spreadWings ? 0.15f : 0f);
        return new Anim(in, s);
    }

    /** A fresh, unsmoothed memory for a single still frame. */
    public static Anim still(boolean spreadWings) {
        // Never stored in MEMORY, so a still frame leaves every avatar's smoothing untouched.
        Memory s = new Memory(0f, 0f);
        s.spread = spreadWings ? 1f : 0.18f;
        s.flight = spreadWings ? 1f : 0f;
        // Zero id and time give seed 0, and flap 0 because the flap phase is 0.
        return new Anim(new Input(0, 0f, 0f, 0f, 0f, false, false, false, false, false, 0), s);
    }

    private static Memory memory(int memoryKey, Input in) {
        Memory s = MEMORY.get(memoryKey);
        if (s == null) {
            // Past 512 entries every avatar's memory is dropped at once; each one restarts from
            // the default pose and eases again.
            if (MEMORY.size() > 512) {
                MEMORY.clear(); // keep the cache bounded
            }
            // Starting lastTime at the current time makes the first step's dt zero.
            s = new Memory(in.time(), in.bodyRot());
            MEMORY.put(memoryKey, s);
        }
        return s;
    }

    private static void step(Input in, Memory s, float spreadTarget, float flightTarget) {
        // Time-based easing: the elapsed time (capped at 4 ticks) decides how far to move.
        float dt = Mth.clamp(in.time() - s.lastTime, 0f, 4f);
        s.lastTime = in.time();
        // This is the fraction of the remaining gap closed in this step: dt=0 gives 0, dt=1 gives
        // 0.12, dt=4 gives about 0.40.
        float k = 1f - (float) Math.pow(0.88, dt);
        s.spread += (spreadTarget - s.spread) * k;
        s.flight += (flightTarget - s.flight) * k;

        // Phases advance at a speed that depends on the current flight amount, so the
        // stroke stays continuous as the wings open and close.
        s.flapPhase += dt * Mth.lerp(s.flight, 0.11f, 0.42f);
        s.flutterPhase += dt * Mth.lerp(s.flight, 0.35f, 1.6f);
        // Keeps the flap phase bounded. The flutter phase restarts from zero at the same moment.
        if (s.flapPhase > 6283.185f) {
            s.flapPhase -= 6283.185f;
            s.flutterPhase = 0f;
        }

        // Tail swing: a damped spring whose velocity is pushed against the body's turn.
        float dRot = Mth.wrapDegrees(in.bodyRot() - s.lastBodyRot);
        s.lastBodyRot = in.bodyRot();
        if (dt > 0) {
            // The turn impulse is applied once per step, whatever dt is; a 20-degree turn adds
            // -0.09 to the velocity.
            s.swingVelocity += -dRot * 0.0045f;
            // Integrates in substeps of at most one tick, e.g. dt=2.5 runs steps of 1, 1 and 0.5.
            for (float t = dt; t > 0f; t -= 1f) {
                float step = Math.min(t, 1f);
                s.swingVelocity += -s.swing * 0.16f * step; // easing back to rest
                s.swingVelocity *= (float) Math.pow(0.80, step); // damping
                s.swing += s.swingVelocity * step;
            }
            s.swing = Mth.clamp(s.swing, -0.9f, 0.9f);
        }
    }

    /**
     * Answers "is this the first render of this memory key in the given frame?" — and marks
     * the frame as answered. Unknown keys always answer true.
     * <p>
     * An avatar can be rendered more than once per frame; advancing the animation on every
     * render would run the easing several times at once.
     */
    public static boolean firstRenderThisFrame(int memoryKey, long frame) {
        // Unknown keys are not recorded here; their memory is created afterwards by update, with
        // lastFrame at Long.MIN_VALUE.
        Memory s = MEMORY.get(memoryKey);
        if (s == null) {
            return true;
        }
        if (s.lastFrame == frame) {
            return false;
        }
        s.lastFrame = frame;
        return true;
    }

    public static void clear() {
        MEMORY.clear();
    }

    /** Sine oscillation (-1..1) over the animation time. */
    public float wave(float speed, float phase) {
        return Mth.sin(this.time * speed + phase);
    }

    /** Rare short 0..1 flash, desynchronised per player by the seed. */
    public float twitch(float phase) {
        // The seed offset, up to 40 rad, shifts each player's wave so the flashes do not line up.
        float w = Mth.sin(this.time * 0.09f + this.seed * 40f + phase);
        float flash = Math.max(0f, w);
        // The 24th power keeps only the top of each positive half-wave: w=0.9 gives about 0.08.
        return (float) Math.pow(flash, 24.0); // tight peaks
    }
}
