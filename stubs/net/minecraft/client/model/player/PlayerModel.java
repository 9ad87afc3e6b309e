// Host stand-in (Minecraft): the player model's root, head and body, posed from the state.
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

public class PlayerModel {
    private final ModelPart root = new ModelPart();
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();

    public ModelPart root() {
        return root;
    }

    /** The head follows the look; crouching leans the body forward and lowers both. */
    public void setupAnim(AvatarRenderState state) {
        // Arms and legs stay unposed, unlike Minecraft.
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        body.xRot = state.isCrouching ? 0.5f : 0f;
        body.y = state.isCrouching ? 3.2f : 0f;
        head.y = state.isCrouching ? 4.2f : 0f;
    }
}
