package cz.gartadex.notears.client.screen;

import cz.gartadex.notears.client.ClientCosmetics;
import cz.gartadex.notears.client.WardrobeKey;
import cz.gartadex.notears.client.render.CosmeticsLayer;
import cz.gartadex.notears.client.render.PlayerPreview;
import cz.gartadex.notears.cosmetic.ColorPreset;
import cz.gartadex.notears.cosmetic.CosmeticData;
import cz.gartadex.notears.cosmetic.CosmeticOption;
import cz.gartadex.notears.cosmetic.CosmeticSlot;
import cz.gartadex.notears.cosmetic.CustomColor;
import cz.gartadex.notears.cosmetic.EarType;
import cz.gartadex.notears.cosmetic.Fit;
import cz.gartadex.notears.cosmetic.TailType;
import cz.gartadex.notears.cosmetic.WingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The wardrobe: the category rail on the far left, a player preview beside it and the editor panel
 * on the right.
 *
 * <p>The editor panel is a scroll area. Its content is a list of widgets placed at their unscrolled
 * height plus section headers and labels; {@link #prepareFrame} slides every widget to its scrolled
 * position each frame and hides the ones that left the view.</p>
 */
public final class CosmeticsScreen extends Screen {

	/** The slot the panel opens on, remembered across opening and closing the screen. */
	private static CosmeticSlot lastSlot = CosmeticSlot.EARS;

	@Nullable
	private final Screen parent;

	private CosmeticData data;
	private CosmeticSlot slot = lastSlot;
	private boolean previewFlying;

	/** Whether the data was already committed, so closing does not commit it again. */
	private boolean committed;

	/**
	 * Set by handlers and applied on the next frame in prepareFrame, so a handler never rebuilds
	 * the widgets it belongs to.
	 */
	private boolean layoutDirty;
	/** Whether {@link #prepareFrame} has run this frame, so both render passes do not run it. */
	private boolean framePrepared;

	/**
	 * Current camera values, eased each frame toward the targets below.
	 */
	private float yaw;
	private float pitch;
	private float zoom;
	private float focus;
	private float yawTarget;
	private float pitchTarget;
	private float zoomTarget;
	private float focusTarget;
	/** Set whenever the camera jumps rather than eases, so the next frame does not carry the distance. */
	private boolean snapCamera = true;
	private boolean rotating;

	/**
	 * Current scroll in pixels, eased toward scrollTarget and always within 0 and maxScroll.
	 */
	private float scroll;
	private float scrollTarget;
	/** Total height of the panel content in its unscrolled layout. */
	private int contentHeight;
	private boolean draggingScrollbar;
	/** Set by {@link #scrollToEnd}, applied on the next frame. */
	private boolean scrollToEndPending;

	/**
	 * 0 until the first frame, which then advances with no elapsed time.
	 */
	private long lastFrameMillis;

	/** Whether the window is too small for the full-size header and spacious rows. */
	private boolean compact;
	private int sidebarWidth;
	private int previewX0, previewY0, previewX1, previewY1;
	private int panelX0, panelY0, panelX1, panelY1;
	private int innerX0, innerX1;
	private int headerY;
	/** Where the scrollable content sits: the rectangle the content widgets clip to. */
	private int viewX0, viewY0, viewX1, viewY1;
	private ScreenRectangle viewRect = ScreenRectangle.empty();

	/** Widgets that move with the scroll, with their unscrolled position. */
	private final List<UiWidget> content = new ArrayList<>();
	/** Section headers, drawn before the widgets. */
	private final List<Section> sections = new ArrayList<>();
	/** Static labels inside the content flow. */
	private final List<Label> labels = new ArrayList<>();
	private final List<Panel> panels = new ArrayList<>();
	/** Message shown instead of the color and fit sections for a part that is not worn. */
	@Nullable
	private Component emptyHint;
	private int emptyHintY;

	/** Content positions that {@link #scrollToColors} and {@link #scrollToCustomEditor} jump to. */
	private int colorSectionY;
	private int customEditorY;
	/** Which custom-color chip is being edited. */
	private int customIndex;

	private static final ColorPreset[] ANIMATED = { ColorPreset.RAINBOW, ColorPreset.PASTEL, ColorPreset.NEON,
		ColorPreset.CANDY, ColorPreset.SUNSET, ColorPreset.FIRE, ColorPreset.TOXIC, ColorPreset.AURORA,
		ColorPreset.OCEAN, ColorPreset.FROST, ColorPreset.GALAXY, ColorPreset.ENDER };

	/** A panel section header whose right edge can carry a value readout. */
	private record Section(int contentY, Component label, @Nullable Supplier<Component> value, int rightInset) {
	}

	private record Label(int contentY, int x, Component text) {
	}

	private record Panel(int contentY0, int contentY1) {
	}

	public CosmeticsScreen(@Nullable Screen parent) {
		super(Component.translatable("notears.screen.title"));
		this.parent = parent;
		this.data = ClientCosmetics.local();
		aimCamera(slot);
	}

	@Override
	protected void init() {
		// init runs again on every resize and rebuild, so every list is emptied first or its
		// widgets would pile up.
		this.content.clear();
		this.sections.clear();
		this.labels.clear();
		this.panels.clear();
		// Without this reset, a hint from an unworn part would outlive a rebuild into a worn one.
		this.emptyHint = null;
		// Small windows trade the header title and row padding away.
		this.compact = this.width < 440 || this.height < 280;

		int pad = this.compact ? 6 : 10;
		this.sidebarWidth = this.compact ? 42 : 48;
		// The panel takes about 42% of the width within fixed bounds; the preview gets the rest.
		int panelWidth = Mth.clamp(Math.round(this.width * 0.42f), 180, 290);
		// The floor of 150 wins over the preview's 120-pixel minimum. At width 300 in compact
		// mode, 126 is raised to 180, then cut to 300 - 42 - 18 - 120 = 120, then raised back to
		// 150.
		panelWidth = Math.max(150, Math.min(panelWidth, this.width - this.sidebarWidth - pad * 3 - 120));
		this.panelX1 = this.width - pad;
		this.panelX0 = this.panelX1 - panelWidth;
		this.panelY0 = pad;
		this.panelY1 = this.height - pad;

		this.previewX0 = this.sidebarWidth + pad;
		this.previewX1 = this.panelX0 - pad;
		this.previewY0 = pad;
		this.previewY1 = this.height - pad;

		// Category rail on the far left, one button per slot.
		int slotHeight = this.compact ? 40 : 48;
		int slotY = this.compact ? 34 : 42;
		for (CosmeticSlot s : CosmeticSlot.values()) {
			this.addRenderableWidget(new UiSlotButton(0, slotY, this.sidebarWidth, slotHeight,
				s, () -> this.data, () -> this.slot == s, () -> selectSlot(s)));
			slotY += slotHeight + 2;
		}

		// Inside the panel.
		int inner = this.compact ? 8 : 11;
		this.innerX0 = this.panelX0 + inner;
		this.innerX1 = this.panelX1 - inner;
		this.headerY = this.panelY0 + inner;
		int headerHeight = this.compact ? 26 : 36;
		int footerHeight = this.compact ? 16 : 18;
		int footerY = this.panelY1 - inner - footerHeight;

		this.viewX0 = this.innerX0;
		this.viewX1 = this.innerX1;
		this.viewY0 = this.headerY + headerHeight + (this.compact ? 6 : 9);
		this.viewY1 = footerY - (this.compact ? 6 : 9);
		// This must be set before layoutContent runs, because addContent gives this rectangle to
		// every content widget as its clip.
		this.viewRect = new ScreenRectangle(this.viewX0, this.viewY0, this.viewX1 - this.viewX0, this.viewY1 - this.viewY0);

		// The action bar spans the full panel width and fits its row even on a too-small window
		// by shrinking proportionally, so the three buttons can never stack vertically.
		String[] footerKeys = {"randomize", "clear", "done"};
		int gap = 4;
		int available = this.innerX1 - this.innerX0 - gap * (footerKeys.length - 1);
		int[] footerWidths = new int[footerKeys.length];
		int naturalWidth = 0;
		for (int i = 0; i < footerKeys.length; i++) {
			Component label = Component.translatable("notears.button." + footerKeys[i]);
			footerWidths[i] = UiButton.labelWidth(label, i == footerKeys.length - 1) + 12;
			naturalWidth += footerWidths[i];
		}
		for (int i = 0; i < footerWidths.length; i++) {
			if (naturalWidth <= available) {
				// Split the slack evenly.
				int slack = (available - naturalWidth) / footerWidths.length;
				footerWidths[i] += slack;
			} else {
				// Shrink proportionally.
				footerWidths[i] = footerWidths[i] * available / naturalWidth;
			}
		}

		int footerX = this.innerX0;
		UiButton random = new UiButton(footerX, footerY, footerWidths[0], footerHeight,
			Component.translatable("notears.button.randomize"), UiButton.Style.NORMAL, this::randomize);
		random.setTooltip(Tooltip.create(Component.translatable("notears.button.randomize.tooltip")));
		footerX += footerWidths[0] + gap;

		UiButton clear = new UiButton(footerX, footerY, footerWidths[1], footerHeight,
			Component.translatable("notears.button.clear"), UiButton.Style.NORMAL, this::clearAll);
		clear.setTooltip(Tooltip.create(Component.translatable("notears.button.clear.tooltip")));
		footerX += footerWidths[1] + gap;

		// Done takes whatever remains to the right edge, so the pixels lost to integer division
		// end up in it. With available 200 and natural 150, each button gains 50 / 3 = 16 and Done
		// gets the leftover 2. With natural 240, each width is scaled by 200/240.
		UiButton done = new UiButton(footerX, footerY, this.innerX1 - footerX, footerHeight,
			Component.translatable("notears.button.done"), UiButton.Style.PRIMARY, this::onClose);
		for (UiButton widget : new UiButton[] { random, clear, done }) {
			widget.setTabOrderGroup(2);
			this.addRenderableWidget(widget);
		}

		// Preview toggles, in the preview's bottom strip.
		Component flyingLabel = Component.translatable("notears.option.preview_flying");
		Component glowLabel = Component.translatable("notears.option.glow");
		int stripY = this.previewY1 - 9 - UiToggle.HEIGHT;
		UiToggle flying = new UiToggle(this.previewX0 + 9, stripY, flyingLabel,
			() -> this.previewFlying, () -> this.previewFlying = !this.previewFlying);
		flying.setTooltip(Tooltip.create(Component.translatable("notears.option.preview_flying.tooltip")));
		// On a narrow preview both toggles cannot share one line, so glow drops to its own row above.
		int glowX = flying.getRight() + 4;
		int glowY = stripY;
		if (glowX + UiToggle.preferredWidth(glowLabel) > this.previewX1 - 9) {
			glowX = this.previewX0 + 9;
			glowY = stripY - UiToggle.HEIGHT - 4;
		}
		UiToggle glow = new UiToggle(glowX, glowY, glowLabel,
			() -> this.data.glow(), () -> setData(this.data.withGlow(!this.data.glow())));
		glow.setTooltip(Tooltip.create(Component.translatable("notears.option.glow.tooltip")));
		flying.setTabOrderGroup(3);
		glow.setTabOrderGroup(3);
		this.addRenderableWidget(flying);
		this.addRenderableWidget(glow);

		layoutContent();
		// The scroll survives the rebuild but must fit the new content height. If content shrinks
		// from 600 to 400 in a 300-high view, a scroll of 250 becomes 100.
		this.scrollTarget = Mth.clamp(this.scrollTarget, 0, maxScroll());
		this.scroll = Mth.clamp(this.scroll, 0, maxScroll());
	}

	/**
	 * Lays out the scrolling content at its unscrolled height: style cards, then the color and fit
	 * sections. Rebuilt whenever anything that changes its height changes.
	 */
	private void layoutContent() {
		int x0 = this.viewX0;
		int width = (this.viewX1 - this.viewX0) - 6; // leave room for the scrollbar
		int y = 0;

		// Style cards, left to right, wrapping into as many rows as the options need.
		this.sections.add(new Section(y, Component.translatable("notears.section.style"),
			() -> Component.translatable(this.slot.type(this.data).translationKey()), 0));
		y += 15;

		List<CosmeticOption> types = this.slot.options();
		int gap = 4;
		// Five to seven columns, aiming at cards about 36 wide.
		int cols = Mth.clamp((width + gap) / (36 + gap), 5, 7);
		// For a content width of 262 this gives (262 + 4) / 40 = 6 columns, with cards (262 - 20)
		// / 6 = 40 wide. The clamp can push cards below 36 on a narrow panel.
		int cardWidth = (width - gap * (cols - 1)) / cols;
		for (int i = 0; i < types.size(); i++) {
			CosmeticOption opt = types.get(i);
			var card = new UiCard(x0 + (i % cols) * (cardWidth + gap), 0, cardWidth,
				this.slot, opt, () -> this.data, () -> pick(opt));
			addContent(card, y + (i / cols) * (cardWidth + gap));
		}
		int typeRows = (types.size() + cols - 1) / cols;
		y += typeRows * (cardWidth + gap) - gap + 13;

		// A part that is not worn has no color or fit to edit, so only a hint is shown.
		if (!this.slot.isWorn(this.data)) {
			this.emptyHint = Component.translatable("notears.section.empty");
			this.emptyHintY = y;
			// The hint is split at the same width extractContent wraps it to, so the reserved
			// height matches the lines drawn.
			y += 2 + this.font.split(this.emptyHint, width).size() * 10;
			this.contentHeight = y;
			return;
		}

		this.colorSectionY = y;
		this.sections.add(new Section(y, Component.translatable("notears.section.color"),
			() -> Component.translatable(this.slot.color(this.data).translationKey()), 0));
		y += 15;

		// Presets split into two named groups: solid (with natural) and animated.
		List<ColorPreset> solids = new ArrayList<>();
		for (ColorPreset color : ColorPreset.values()) {
			if (color == ColorPreset.NATURAL || color.isSolid()) {
				solids.add(color);
			}
		}
		y = swatches(y, width, Component.translatable("notears.color.group.solid"), solids);
		y += 7;
		y = swatches(y, width, Component.translatable("notears.color.group.animated"), List.of(ANIMATED));

		// Custom sits below both groups, set apart.
		y += 8;
		var custom = new UiCustomSwatch(this.viewX0 + 2, 0, width - 4,
			this.compact ? 15 : 17, this.slot, () -> this.data,
			() -> setColor(ColorPreset.CUSTOM));
		custom.setTooltip(Tooltip.create(Component.translatable("notears.color.custom.tooltip")));
		addContent(custom, y);
		y += custom.getHeight();

		if (this.slot.color(this.data) == ColorPreset.CUSTOM) {
			y = layoutCustomEditor(y + 6, width);
		}
		y += 15;

		// Fit: the sliders, with their reset link on the section header.
		Component reset = Component.translatable("notears.button.reset_fit");
		int resetWidth = UiButton.labelWidth(reset, false) + 4;
		// The inset keeps the header's divider line short of the reset link, which sits on the
		// same line.
		this.sections.add(new Section(y, Component.translatable("notears.section.fit"), null, resetWidth + 6));
		var resetFit = new UiButton(this.viewX0 + width - resetWidth, 0, resetWidth, 11, reset,
			UiButton.Style.LINK, () -> setData(this.data.withFit(this.slot.resetFit(this.data.fit()))));
		// Raised by 2 so the 11-high link lines up with the header text.
		addContent(resetFit, y - 2);
		y += 15;

		List<SliderSpec> sliders = sliders();
		// One shared label column, sized to its longest label, keeps the tracks aligned. It is
		// capped at half the row.
		int labelWidth = 0;
		for (SliderSpec spec : sliders) {
			labelWidth = Math.max(labelWidth, Theme.trackedWidth(this.font, spec.label.getString(), false));
		}
		// For example, a longest label of 60 gives 68, but on a 120-wide row it is capped at 60.
		labelWidth = Math.min(labelWidth + 8, width / 2);
		for (SliderSpec spec : sliders) {
			var slider = new UiSlider(this.viewX0, 0, width, labelWidth, spec.label,
				spec.min, spec.max, spec.defaultValue, spec.value, spec.setter, spec.format);
			addContent(slider, y);
			y += 17;
		}

		this.contentHeight = y;
	}

	/**
	 * Adds a labelled group of swatch tiles and returns the y just below the last row. presets
	 * must not be empty: with none, cols is zero and tileWidth divides by zero.
	 */
	private int swatches(int y, int width, Component label, List<ColorPreset> presets) {
		this.labels.add(new Label(y, this.viewX0 + 2, label));
		y += 11;
		int gap = 3;
		// Wrap into as few rows as keep the tiles at least 14 wide.
		int available = width - 4;
		int n = presets.size();
		int rows = 1;
		// This picks the fewest rows that keep tiles at least 14 wide, or one tile per row as the
		// last resort. With 12 presets in 258 pixels and a gap of 3, one row gives tiles (258 -
		// 33) / 12 = 18 wide, so one row is enough.
		while (rows < n && tileWidth(available, ceilDiv(n, rows), gap) < 14) {
			rows++;
		}
		int cols = ceilDiv(n, rows);
		// Tiles are capped at 32 wide.
		int tileWidth = Math.min(32, tileWidth(available, cols, gap));
		int tileHeight = this.compact ? 13 : 15;
		for (int i = 0; i < n; i++) {
			ColorPreset color = presets.get(i);
			var swatch = new UiSwatch(this.viewX0 + 2 + (i % cols) * (tileWidth + gap), 0,
				tileWidth, tileHeight, this.slot, color, () -> this.data, () -> setColor(color));
			addContent(swatch, y + (i / cols) * (tileHeight + gap));
		}
		return y + rows * (tileHeight + gap) - gap;
	}

	private static int tileWidth(int available, int cols, int gap) {
		return (available - gap * (cols - 1)) / cols;
	}

	private static int ceilDiv(int value, int by) {
		return (value + by - 1) / by;
	}

	/**
	 * The editor behind the "custom" tile: the slot's color chips, hex box, picker, effect and speed,
	 * inside one panel.
	 */
	private int layoutCustomEditor(int y, int width) {
		CustomColor custom = this.slot.custom(this.data);
		// This keeps the edited chip on an existing color after a removal, a slot change or
		// editCustomColor. An index of 3 with 2 colors becomes 1.
		this.customIndex = Mth.clamp(this.customIndex, 0, custom.count() - 1);
		int top = y;
		this.customEditorY = y;

		int pad = 7;
		int x0 = this.viewX0 + pad + 2;
		int w = width - pad - 7;
		y += pad;

		this.labels.add(new Label(y, x0, Component.translatable("notears.custom.colors")));
		y += 11;
		int chipW = this.compact ? 17 : 19;
		int chipH = this.compact ? 13 : 14;
		int chipGap = 4;
		// Chips flow left to right; the add and remove chips take the next free places.
		int chipX = x0 + 2;
		for (int i = 0; i < custom.count(); i++) {
			int index = i;
			var chip = UiChip.color(chipX, 0, chipW, chipH,
				Component.translatable("notears.custom.color", i + 1),
				() -> this.slot.custom(this.data).color(index),
				() -> this.customIndex == index, () -> this.customIndex = index);
			chip.setTooltip(Tooltip.create(Component.translatable("notears.custom.color.tooltip", i + 1)));
			addContent(chip, y);
			chipX += chipW + chipGap;
		}
		if (custom.count() < CustomColor.MAX_COLORS) {
			var add = UiChip.text(chipX, 0, chipW, chipH, Component.literal("+"), () -> false, this::addCustomColor);
			add.setTooltip(Tooltip.create(Component.translatable("notears.custom.add.tooltip")));
			addContent(add, y);
			chipX += chipW + chipGap;
		}
		if (custom.count() > 1) {
			var remove = UiChip.text(chipX, 0, chipW, chipH, Component.literal("-"), () -> false, this::removeCustomColor);
			remove.setTooltip(Tooltip.create(Component.translatable("notears.custom.remove.tooltip")));
			addContent(remove, y);
			chipX += chipW + chipGap;
		}

		// Hex beside the chips while there is room for both. Otherwise it gets a labelled row of its
		// own below the picker.
		var hex = new UiHexField(0, 0, UiHexField.WIDTH, chipH, () -> this.slot.custom(this.data).color(this.customIndex),
			this::setCustomColor);
		// chipX already sits one chip gap past the last chip, so the hex box needs just 6 more
		// pixels plus its own width.
		boolean hexBesideChips = chipX + 6 + UiHexField.WIDTH <= x0 + w;
		if (hexBesideChips) {
			hex.setX(x0 + w - UiHexField.WIDTH);
			addContent(hex, y);
		}
		y += chipH + 8;

		var picker = new UiColorPicker(x0 + 1, 0, w - 2, this.compact ? 34 : 46,
			() -> this.slot.custom(this.data).color(this.customIndex), this::setCustomColor);
		addContent(picker, y + 1);
		y += picker.getHeight() + 10;

		if (!hexBesideChips) {
			Component hexLabel = Component.translatable("notears.custom.hex");
			this.labels.add(new Label(y + (chipH - 8) / 2 + 1, x0, hexLabel));
			hex.setX(x0 + Theme.trackedWidth(this.font, hexLabel.getString(), false) + 8);
			addContent(hex, y);
			y += chipH + 8;
		}

		// Effect chips wrap onto a new line when the row is full.
		this.labels.add(new Label(y, x0, Component.translatable("notears.custom.effect")));
		y += 11;
		int chipRow = this.compact ? 12 : 13;
		int ex = x0 + 1;
		for (CustomColor.Effect effect : CustomColor.Effect.values()) {
			Component label = Component.translatable(effect.translationKey());
			int cw = UiChip.width(label);
			// A chip only wraps when it is not already first on its line. A chip wider than the
			// row then stays on its line rather than opening an empty one.
			if (ex + cw > x0 + w && ex > x0 + 1) {
				ex = x0 + 1;
				y += chipRow + 4;
			}
			var chip = UiChip.text(ex, 0, cw, chipRow, label,
				() -> this.slot.custom(this.data).effect() == effect,
				() -> setEffect(effect));
			chip.setTooltip(Tooltip.create(Component.translatable(effect.translationKey() + ".tooltip")));
			addContent(chip, y);
			ex += cw + 4;
		}
		y += chipRow + 8;

		// Speed only means something for effects that move.
		if (custom.effect().moves()) {
			Component speedLabel = Component.translatable("notears.custom.speed");
			int labelWidth = Math.min(Theme.trackedWidth(this.font, speedLabel.getString(), false) + 8, w / 2);
			var speed = new UiSlider(x0, 0, w, labelWidth, speedLabel,
				CustomColor.MIN_SPEED, CustomColor.MAX_SPEED, CustomColor.DEFAULT_SPEED,
				() -> this.slot.custom(this.data).speed(),
				v -> setCustom(this.slot.custom(this.data).withSpeed(v)), v -> Integer.toString(v));
			addContent(speed, y);
			y += 20;
		}

		this.panels.add(new Panel(top, y));
		return y;
	}

	/** One fit slider: its label, range, default, value accessors and readout format. */
	private record SliderSpec(Component label, int min, int max, int defaultValue,
			IntSupplier value, IntConsumer setter, IntFunction<String> format) {
	}

	private List<SliderSpec> sliders() {
		Fit d = Fit.DEFAULT;
		List<SliderSpec> specs = new ArrayList<>();
		switch (this.slot) {
			case EARS -> {
				specs.add(spec("notears.fit.size", Fit.MIN_SCALE, Fit.MAX_SCALE, d.earsScale(), () -> this.data.fit().earsScale(),
					v -> setData(this.data.withFit(this.data.fit().withEarsScale(v))), CosmeticsScreen::percent));
				specs.add(spec("notears.fit.forward", -Fit.EARS_FORWARD_RANGE, Fit.EARS_FORWARD_RANGE, d.earsForward(), () -> this.data.fit().earsForward(),
					v -> setData(this.data.withFit(this.data.fit().withEarsForward(v))), CosmeticsScreen::pixels));
				specs.add(spec("notears.fit.height", -Fit.EARS_HEIGHT_RANGE, Fit.EARS_HEIGHT_RANGE, d.earsHeight(), () -> this.data.fit().earsHeight(),
					v -> setData(this.data.withFit(this.data.fit().withEarsHeight(v))), CosmeticsScreen::pixels));
				specs.add(spec("notears.fit.spacing", -Fit.EARS_SPACING_RANGE, Fit.EARS_SPACING_RANGE, d.earsSpacing(), () -> this.data.fit().earsSpacing(),
					v -> setData(this.data.withFit(this.data.fit().withEarsSpacing(v))), CosmeticsScreen::pixels));
				specs.add(spec("notears.fit.tilt", -Fit.EARS_TILT_RANGE, Fit.EARS_TILT_RANGE, d.earsTilt(), () -> this.data.fit().earsTilt(),
					v -> setData(this.data.withFit(this.data.fit().withEarsTilt(v))), CosmeticsScreen::degrees));
			}
			case TAIL -> {
				specs.add(spec("notears.fit.size", Fit.MIN_SCALE, Fit.MAX_SCALE, d.tailScale(), () -> this.data.fit().tailScale(),
					v -> setData(this.data.withFit(this.data.fit().withTailScale(v))), CosmeticsScreen::percent));
				specs.add(spec("notears.fit.height", -Fit.BODY_HEIGHT_RANGE, Fit.BODY_HEIGHT_RANGE, d.tailHeight(), () -> this.data.fit().tailHeight(),
					v -> setData(this.data.withFit(this.data.fit().withTailHeight(v))), CosmeticsScreen::pixels));
			}
			case WINGS -> {
				specs.add(spec("notears.fit.size", Fit.MIN_SCALE, Fit.MAX_SCALE, d.wingsScale(), () -> this.data.fit().wingsScale(),
					v -> setData(this.data.withFit(this.data.fit().withWingsScale(v))), CosmeticsScreen::percent));
				specs.add(spec("notears.fit.height", -Fit.BODY_HEIGHT_RANGE, Fit.BODY_HEIGHT_RANGE, d.wingsHeight(), () -> this.data.fit().wingsHeight(),
					v -> setData(this.data.withFit(this.data.fit().withWingsHeight(v))), CosmeticsScreen::pixels));
			}
			default -> {
			}
		}
		return specs;
	}

	private static SliderSpec spec(String key, int min, int max, int defaultValue,
			IntSupplier value, IntConsumer setter, IntFunction<String> format) {
		return new SliderSpec(Component.translatable(key), min, max, defaultValue, value, setter, format);
	}

	private static String percent(int value) {
		return value + "%";
	}

	/** Input is tenths of a pixel, shown as pixels with one decimal. */
	private static String pixels(int tenths) {
		// 15 shows as "+1.5" and -5 as "-0.5". Locale.ROOT keeps the decimal point the same in
		// every game language.
		return String.format(Locale.ROOT, "%+.1f", tenths / 10f);
	}

	private static String degrees(int value) {
		// 5 shows as "+5°". The sign is always printed.
		return String.format(Locale.ROOT, "%+d\u00b0", value);
	}

	private void addContent(UiWidget widget, int contentY) {
		widget.contentY = contentY;
		widget.clip = this.viewRect;
		widget.setTabOrderGroup(1);
		this.content.add(widget);
		// addWidget only registers the widget for input and focus, so the screen's own render pass
		// never draws it. extractContent draws these widgets itself, inside the viewport scissor.
		addWidget(widget);
	}

	private void camera(float yaw, float pitch, float zoom, float focus) {
		yawTarget = yaw;
		pitchTarget = pitch;
		zoomTarget = zoom;
		focusTarget = focus;
	}

	/**
	 * The camera focus is left as it is. The camera snaps and the panel returns to the top; the
	 * new layout applies on the next frame.
	 */
	public void setPreview(CosmeticData data, float yaw, float pitch, float zoom, boolean flying) {
		setData(data);
		camera(yaw, pitch, zoom, this.focusTarget);
		this.snapCamera = true;
		this.previewFlying = flying;
		this.scrollTarget = 0;
		this.scroll = 0;
		this.layoutDirty = true;
	}

	public void openTab(int tab) {
		// Out-of-range tabs land on the nearest slot: -1 opens the first, and anything past the
		// end opens the last.
		selectSlot(CosmeticSlot.values()[Mth.clamp(tab, 0, CosmeticSlot.values().length - 1)]);
	}

	/** Jumps the panel to its bottom on the next frame, once the layout is known. */
	public void scrollToEnd() {
		this.scrollToEndPending = true;
	}

	/** Jumps to the color section on the next frame. */
	public void scrollToColors() {
		this.scrollToColorsPending = true;
	}

	private boolean scrollToColorsPending;

	/** Brings the panel to the custom editor on the next frame. */
	public void scrollToCustomEditor() {
		this.scrollToCustomPending = true;
	}

	private boolean scrollToCustomPending;

	/** Selects which custom-color chip is edited. */
	public void editCustomColor(int index) {
		// The index is not checked here. layoutCustomEditor clamps it when the editor is next laid
		// out.
		this.customIndex = index;
		this.layoutDirty = true;
	}

	/** Types into the hex box through its normal keyboard handling. */
	public void typeHex(String text) {
		// Only the first hex box in the content is typed into. If the custom editor is not shown,
		// nothing happens.
		for (UiWidget widget : this.content) {
			if (widget instanceof UiHexField hex) {
				setFocused(hex);
				text.codePoints().forEach(c -> hex.charTyped(new CharacterEvent(c)));
				hex.keyPressed(new KeyEvent(40, 0, 0));
				return;
			}
		}
	}

	public CosmeticData data() {
		return this.data;
	}

	/**
	 * Every change goes through here, so ClientCosmetics always holds what the preview shows.
	 */
	private void setData(CosmeticData data) {
		this.data = data;
		ClientCosmetics.setLocal(data, false);
	}

	private void pick(CosmeticOption option) {
		boolean wasWorn = this.slot.isWorn(this.data);
		setData(this.slot.withType(this.data, option));
		// Once the hint replaces the color and fit sections the layout is wrong until it is recomputed;
		// next frame, not now, so a nested call cannot tear widgets out from under their own handler.
		if (wasWorn != this.slot.isWorn(this.data)) {
			this.layoutDirty = true;
		}
	}

	private void setColor(ColorPreset color) {
		boolean wasCustom = this.slot.color(this.data) == ColorPreset.CUSTOM;
		setData(this.slot.withColor(this.data, color));
		// Choosing custom has to reveal its editor; switching away has to hide it.
		if (wasCustom != (color == ColorPreset.CUSTOM)) {
			this.layoutDirty = true;
		}
	}

	/** Writes back to this slot's custom color only. */
	private void setCustom(CustomColor custom) {
		setData(this.slot.withCustom(this.data, custom));
	}

	private void setCustomColor(int rgb) {
		setCustom(this.slot.custom(this.data).withColor(this.customIndex, rgb));
	}

	private void addCustomColor() {
		CustomColor custom = this.slot.custom(this.data);
		if (custom.count() < CustomColor.MAX_COLORS) {
			setCustom(custom.add());
			// custom still holds the old count, which is the index of the newly added chip.
			this.customIndex = custom.count();
			this.layoutDirty = true;
		}
	}

	private void removeCustomColor() {
		CustomColor custom = this.slot.custom(this.data);
		if (custom.count() > 1) {
			setCustom(custom.remove(this.customIndex));
			// custom still holds the old count, so count - 2 is the last index after the removal.
			// Removing the last of 3 moves the index from 2 to 1.
			this.customIndex = Math.min(this.customIndex, custom.count() - 2);
			this.layoutDirty = true;
		}
	}

	private void setEffect(CustomColor.Effect effect) {
		CustomColor custom = this.slot.custom(this.data);
		setCustom(custom.withEffect(effect));
		// Speed only means something for effects that move, so its row comes and goes with the choice.
		if (custom.effect().moves() != effect.moves()) {
			this.layoutDirty = true;
		}
	}

	private void selectSlot(CosmeticSlot value) {
		if (this.slot == value) {
			return;
		}
		this.slot = value;
		lastSlot = value;
		this.customIndex = 0;
		this.scrollTarget = 0;
		this.scroll = 0;
		aimCamera(value);
		this.layoutDirty = true;
	}

	/** Points the camera at the slot being edited. */
	private void aimCamera(CosmeticSlot slot) {
		switch (slot) {
			case EARS -> camera(28f, 8f, 1.6f, 1.45f);
			case TAIL -> camera(128f, 10f, 1.35f, 0.8f);
			case WINGS -> camera(162f, 12f, 1.0f, 1.05f);
		}
	}

	/** Rerolls the parts and their colors, keeping glow, fit and custom colors. */
	private void randomize() {
		RandomSource rng = RandomSource.create();
		EarType[] ears = EarType.values();
		TailType[] tails = TailType.values();
		WingType[] wings = WingType.values();
		ColorPreset[] colors = ColorPreset.values();
		boolean glow = this.data.glow();
		// Each color is natural half the time, otherwise any preset but custom.
		ColorPreset[] colorRolls = new ColorPreset[3];
		for (int i = 0; i < colorRolls.length; i++) {
			ColorPreset color = ColorPreset.NATURAL;
			// The reroll can land on natural too, so natural comes out somewhat more than half the
			// time. The loop always ends, because natural is not custom.
			if (rng.nextFloat() >= .5f)
				while ((color = colors[rng.nextInt(colors.length)]) == ColorPreset.CUSTOM);
			colorRolls[i] = color;
		}

		// Index 0 is the empty option; each part is worn 85% of the time.
		setData(new CosmeticData(
			rng.nextFloat() < .85f ? ears[1 + rng.nextInt(ears.length - 1)] : EarType.NONE,
			rng.nextFloat() < .85f ? tails[1 + rng.nextInt(tails.length - 1)] : TailType.NONE,
			rng.nextFloat() < .85f ? wings[1 + rng.nextInt(wings.length - 1)] : WingType.NONE,
			colorRolls[0], colorRolls[1], colorRolls[2],
			glow,
			this.data.fit(),
			this.data.earsCustom(), this.data.tailCustom(), this.data.wingsCustom()
		));
		this.layoutDirty = true;
	}

	private void clearAll() {
		// Glow, fit and the player's own custom colors survive a clear.
		setData(CosmeticData.EMPTY
			.withGlow(this.data.glow())
			.withFit(this.data.fit())
			.withCustoms(this.data.earsCustom(), this.data.tailCustom(), this.data.wingsCustom()));
		this.layoutDirty = true;
	}

	/** Whether the preview was rotated or zoomed yet; once it was, the hint is no longer shown. */
	private static boolean previewUsed;

	private boolean inPreview(double mouseX, double mouseY) {
		return mouseX >= this.previewX0 && mouseX < this.previewX1
			&& mouseY >= this.previewY0 && mouseY < this.previewY1;
	}

	private boolean inScrollbar(double mouseX, double mouseY) {
		// The hit area is 8 pixels wide around the 2-pixel bar drawn in extractContent. With
		// nothing to scroll there is no hit at all.
		return maxScroll() > 0
			&& mouseX >= this.viewX1 - 5 && mouseX < this.viewX1 + 3
			&& mouseY >= this.viewY0 && mouseY < this.viewY1;
	}

	private boolean inPanel(double mouseX, double mouseY) {
		return mouseX >= this.panelX0 && mouseX < this.panelX1
			&& mouseY >= this.panelY0 && mouseY < this.panelY1;
	}

	private int maxScroll() {
		return Math.max(0, this.contentHeight - (this.viewY1 - this.viewY0));
	}

	private int[] scrollbarThumb() {
		int viewHeight = this.viewY1 - this.viewY0;
		// The thumb is proportional to the visible share and at least 16 high. A 200-high view
		// over 500 of content gives a thumb of 80. At max scroll 300 and scroll 150, its top sits
		// (200 - 80) * 0.5 = 60 below viewY0.
		int thumb = Math.max(16, viewHeight * viewHeight / Math.max(1, this.contentHeight));
		int max = maxScroll();
		int top = this.viewY0 + (max == 0 ? 0 : Math.round((viewHeight - thumb) * this.scroll / max));
		return new int[] { top, top + thumb };
	}

	private void scrollbarTo(double mouseY) {
		// Centres the thumb on the mouse.
		int[] thumb = scrollbarThumb();
		int thumbHeight = thumb[1] - thumb[0];
		int range = (this.viewY1 - this.viewY0) - thumbHeight;
		if (range <= 0) {
			return;
		}
		// This is the inverse of scrollbarThumb. Both values are set so the content follows the
		// mouse without easing. When the thumb fills the view the range is 0, so the method
		// returns early above instead of dividing.
		this.scrollTarget = this.scroll = Mth.clamp(
			(float) (mouseY - this.viewY0 - thumbHeight / 2.0) / range * maxScroll(),
			0, maxScroll());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x();
		double mouseY = event.y();
		int button = event.button();
		// This is checked before the children, so a content widget under the hit area cannot take
		// the click first.
		if (button == 1 && inScrollbar(mouseX, mouseY)) {
			this.draggingScrollbar = true;
			scrollbarTo(mouseY);
			return true;
		}
		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}
		if (inPreview(mouseX, mouseY) && (button == 1 || button == 3)) {
			// Dragging in the preview rotates it.
			this.rotating = true;
			setFocused(null);
			return true;
		}
		// Click on the backdrop clears keyboard focus instead of trapping it on a toggle.
		setFocused(null);
		return false;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (this.rotating) {
			// Dragging turns 1.6 degrees of yaw and 0.8 degrees of pitch per pixel, with pitch
			// kept between -35 and 50.
			this.yaw = Mth.wrapDegrees(this.yaw - (float) dragX * 1.6f);
			this.pitch = Mth.clamp(this.pitch + (float) dragY * 0.8f, -35f, 50f);
			// Follow instantly: easing a drag makes the model lag the hand.
			this.yawTarget = this.yaw;
			// Targets follow the drag, so advance does not pull the model back once the mouse is
			// released.
			this.pitchTarget = this.pitch;
			previewUsed = true;
			return true;
		}
		if (this.draggingScrollbar) {
			scrollbarTo(event.y());
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Both drags end on any button's release.
		this.rotating = false;
		this.draggingScrollbar = false;
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (inPreview(mouseX, mouseY)) {
			// Each scroll notch zooms by 0.15, within 0.55 to 2.8. The preview is tested before
			// the panel, so it takes the wheel over its own area.
			this.zoomTarget = Mth.clamp(this.zoomTarget + (float) scrollY * 0.15f, 0.55f, 2.8f);
			previewUsed = true;
			return true;
		}
		if (inPanel(mouseX, mouseY)) {
			// Each notch moves 24 pixels of content.
			this.scrollTarget = Mth.clamp(this.scrollTarget - (float) scrollY * 24f, 0, maxScroll());
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// While the hex box is being edited the wardrobe key does not close the screen.
		if (!(getFocused() instanceof UiHexField hex && hex.editing()) && WardrobeKey.matches(event)) {
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		this.minecraft.gui.setScreen(this.parent);
	}

	@Override
	public void removed() {
		// Commits the data once when the screen goes away.
		if (!this.committed) {
			// Each edit is sent to ClientCosmetics with false. Only this call passes true, and the
			// flag keeps it to once even if removed runs again.
			this.committed = true;
			ClientCosmetics.setLocal(this.data, true);
		}
	}

	/**
	 * Applies pending layout and scroll jumps, eases the camera and scroll, then slides every content
	 * widget to its scrolled position and hides the ones out of view. Runs once per frame, from
	 * whichever render pass comes first.
	 */
	private void prepareFrame() {
		if (this.framePrepared) {
			return;
		}
		this.framePrepared = true;

		if (this.layoutDirty) {
			this.layoutDirty = false;
			// Rebuilding runs init again, which re-lays the content. It has to come before the
			// scroll jumps below, because maxScroll, colorSectionY and customEditorY all come from
			// the new layout.
			rebuildWidgets();
		}
		if (this.scrollToEndPending) {
			this.scrollToEndPending = false;
			this.scrollTarget = this.scroll = maxScroll();
		}
		if (this.scrollToColorsPending) {
			this.scrollToColorsPending = false;
			this.scrollTarget = this.scroll = Mth.clamp(this.colorSectionY, 0, maxScroll());
		}
		if (this.scrollToCustomPending) {
			this.scrollToCustomPending = false;
			// Aim a little above the editor, so the reader sees where they are.
			this.scrollTarget = this.scroll = Mth.clamp(this.customEditorY - 30, 0, maxScroll());
		}
		advance();

		int top = this.viewY0 - Math.round(this.scroll);
		for (UiWidget widget : this.content) {
			widget.setY(top + widget.contentY);
			widget.visible = widget.getY() + widget.getHeight() > this.viewY0 && widget.getY() < this.viewY1;
		}
	}

	/** Eases the camera and scroll toward their targets, snapping once nothing is left to cross. */
	private void advance() {
		long now = Util.getMillis();
		// dt is 0 on the first frame, because no earlier frame time exists. It is capped at 0.1 s
		// so a stall eases by one tenth-second step instead of jumping.
		float dt = this.lastFrameMillis == 0 ? 0 : Math.min(0.1f, (now - this.lastFrameMillis) / 1000f);
		this.lastFrameMillis = now;

		if (this.snapCamera) {
			this.snapCamera = false;
			this.yaw = this.yawTarget;
			this.pitch = this.pitchTarget;
			this.zoom = this.zoomTarget;
			this.focus = this.focusTarget;
		} else {
			// Exponential easing, independent of the frame rate.
			float blend = 1f - (float) Math.exp(-dt * 8f);
			// While dragging, yaw and pitch are set directly by mouseDragged, so easing them here
			// would fight the hand. wrapDegrees takes the short way round: from 170 toward -170 it
			// moves 20 degrees, not 340.
			if (!this.rotating) {
				this.yaw += Mth.wrapDegrees(this.yawTarget - this.yaw) * blend;
				this.pitch += (this.pitchTarget - this.pitch) * blend;
			}
			// At 60 frames per second dt is about 0.0167, so blend is about 0.125 and an eighth of
			// the remaining distance is covered per frame.
			this.zoom += (this.zoomTarget - this.zoom) * blend;
			this.focus += (this.focusTarget - this.focus) * blend;
		}

		// The target is clamped again because a rebuild can shrink the content under an old
		// target.
		this.scrollTarget = Mth.clamp(this.scrollTarget, 0, maxScroll());
		this.scroll += (this.scrollTarget - this.scroll) * (1f - (float) Math.exp(-dt * 18f));
		// Exponential easing never quite arrives, so the last 0.3 pixels are snapped. Otherwise
		// the gradient edges and thumb would keep flickering.
		if (Math.abs(this.scrollTarget - this.scroll) < 0.3f) {
			this.scroll = this.scrollTarget;
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		prepareFrame();

		if (this.minecraft.level == null) {
			extractPanorama(graphics, partialTick);
		}
		extractBlurredBackground(graphics);
		graphics.fill(0, 0, this.width, this.height, Theme.BACKDROP);

		// Editor panel surface.
		Theme.chamfer(graphics, this.panelX0, this.panelY0, this.panelX1, this.panelY1,
			10, 5, Theme.PANEL);
		Theme.chamferOutline(graphics, this.panelX0, this.panelY0, this.panelX1, this.panelY1,
			10, 5, Theme.EDGE);

		// The preview lives in a framed tile of its own, with stripes in its top corner.
		int r = 10;
		Theme.chamfer(graphics, this.previewX0, this.previewY0, this.previewX1, this.previewY1,
			r, 5, Theme.PREVIEW);
		extractPreview(graphics, partialTick);
		Theme.chamferOutline(graphics, this.previewX0, this.previewY0, this.previewX1, this.previewY1,
			r, 5, Theme.EDGE);
		graphics.enableScissor(this.previewX1 - 34, this.previewY0 + 1,
			this.previewX1 - 1, this.previewY0 + 9);
		Theme.stripes(graphics, this.previewX1 - 34, this.previewY0 + 1, this.previewX1 - 1, this.previewY0 + 9,
			4, 0x55FA1E4E);
		graphics.disableScissor();

		// The hint is shown until the preview is first rotated or zoomed.
		if (!previewUsed) {
			String hint = Component.translatable("notears.screen.hint").getString()
				.toUpperCase(Locale.ROOT);
			int room = this.previewX1 - this.previewX0 - 56;
			// Letter-spaced if it fits, plain if only that fits, otherwise not drawn at all.
			if (Theme.trackedWidth(this.font, hint, false) <= room) {
				Theme.tracked(graphics, this.font, hint, this.previewX0 + 14, this.previewY0 + 9,
					Theme.DIM, false);
			} else if (this.font.width(hint) <= room) {
				graphics.text(this.font, hint, this.previewX0 + 14, this.previewY0 + 9,
					Theme.DIM, false);
			}
		}

		this.minecraft.gui.hud.extractDeferredSubtitles();
	}

	/** Draws the preview: the glow, the ground rings and the player with their cosmetics. */
	private void extractPreview(GuiGraphicsExtractor graphics, float partialTick) {
		LocalPlayer viewer = this.minecraft.player;
		if (viewer == null) {
			return;
		}

		int pw = this.previewX1 - this.previewX0;
		int ph = this.previewY1 - this.previewY0;
		float cx = (this.previewX0 + this.previewX1) / 2f;
		float cy = (this.previewY0 + this.previewY1) / 2f;

		// In a 300 by 400 preview at zoom 1, the size is min(108.1, 115.4) = 108.1.
		float size = Math.min(ph / 3.7f, pw / 2.6f) * this.zoom;

		graphics.enableScissor(this.previewX0 + 1, this.previewY0 + 1,
			this.previewX1 - 1, this.previewY1 - 1);

		Theme.radial(graphics, cx, this.previewY1, pw * 0.75f, ph * 0.55f, 0x38FA1E4E, 0x00FA1E4E);

		// The ground ellipse flattens with the camera pitch.
		float feet = cy + size * (this.focus + 0.12f);
		float spread = size * 0.58f;
		// At pitch 0 the sine is 0, so the 1.5 floor keeps the ellipse visible. At pitch 30 the
		// depth is half the spread.
		float shadowDepth = Math.max(1.5f, spread * Math.abs(Mth.sin(this.pitch * Mth.DEG_TO_RAD)));
		Theme.radial(graphics, cx, feet, spread * 1.1f, shadowDepth * 1.1f, 0x30FA1E4E, 0x00FA1E4E);
		Theme.ring(graphics, cx, feet, spread * 1.18f, shadowDepth * 1.18f, 3f, 0x00FA1E4E, 0x40FA1E4E);
		Theme.ring(graphics, cx, feet, spread, shadowDepth, 1.2f, Theme.ACCENT, Theme.ACCENT);

		EntityRenderer<? super LocalPlayer, ?> renderer =
			this.minecraft.getEntityRenderDispatcher().getRenderer(viewer);
		EntityRenderState state = renderer.createRenderState(viewer, partialTick);
		// The world shadow and outline are stripped so only the preview's own ground rings show.
		state.shadowPieces.clear();
		state.outlineColor = 0;
		if (state instanceof AvatarRenderState avatar) {
			// Body turned by the preview yaw, head straight, and the scale divided out of the box.
			avatar.bodyRot = 180f + this.yaw;
			avatar.yRot = 0f;
			avatar.xRot = 0f;
			// The box is divided by the old scale before the scale becomes 1, so it keeps its
			// proportions and only size sets how large the model is drawn.
			avatar.boundingBoxWidth /= avatar.scale;
			avatar.boundingBoxHeight /= avatar.scale;
			avatar.scale = 1f;
		}

		Quaternionf camera = new Quaternionf().rotateX(this.pitch * Mth.DEG_TO_RAD);
		Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).mul(camera);
		// This is the same focus + 0.12 offset used for feet above, so the rings sit under the
		// model.
		Vector3f translation = new Vector3f(0, this.focus + 0.12f, 0);

		PlayerPreview.render(graphics, state,
			new CosmeticsLayer.Preview(this.data, this.previewFlying),
			size, translation, rotation, camera,
			this.previewX0 + 1, this.previewY0 + 1, this.previewX1 - 1, this.previewY1 - 1);
		graphics.disableScissor();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		prepareFrame();

		extractSidebar(graphics);
		extractPanelHeader(graphics);
		// The rail, footer and toggles are drawn here. Content widgets come after, in
		// extractContent.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		extractContent(graphics, mouseX, mouseY, partialTick);
		// Cleared only after the second pass, so the next frame's extractBackground prepares
		// afresh and this frame's extractRenderState does not prepare twice.
		this.framePrepared = false;
	}

	/** The category rail's background and divider, and the NotEars mark at its top. */
	private void extractSidebar(GuiGraphicsExtractor graphics) {
		graphics.fill(0, 0, this.sidebarWidth, this.height, Theme.SIDEBAR);
		graphics.fill(this.sidebarWidth, 0, this.sidebarWidth + 1, this.height, Theme.EDGE);

		int pad = this.compact ? 16 : 20;
		int mx = (this.sidebarWidth - pad) / 2;
		int my = this.compact ? 7 : 9;
		Theme.chamfer(graphics, mx, my, mx + pad, my + pad, 5, 5, Theme.ACCENT);
		Component mark = Component.literal("N").withStyle(ChatFormatting.BOLD);
		graphics.text(this.font, mark, mx + (pad - this.font.width(mark)) / 2 + 1,
			my + (pad - 8) / 2 + 1, -1, false);

		int railDivY = my + pad + (this.compact ? 5 : 7);
		graphics.fill(8, railDivY, this.sidebarWidth - 8, railDivY + 1, Theme.EDGE);
	}

	/** The panel masthead: brand, context, stripes and the slot title with its underline. */
	private void extractPanelHeader(GuiGraphicsExtractor graphics) {
		int x = this.innerX0 + (this.compact ? 4 : 6);
		int contextX = x;
		contextX += Theme.tracked(graphics, this.font, "NotEars", contextX, this.headerY, Theme.ACCENT, true) + 5;
		Component context = Component.translatable("notears.screen.wardrobe");
		contextX += Theme.tracked(graphics, this.font, "// " + context.getString(), contextX, this.headerY,
			Theme.DIM, false);

		int lineX = Math.max(contextX + 8, this.innerX1 - 30);
		// Stripes are drawn only when at least 10 pixels are left beside the brand text.
		if (this.innerX1 - lineX >= 10) {
			graphics.enableScissor(lineX, this.headerY, this.innerX1, this.headerY + 8);
			Theme.stripes(graphics, lineX, this.headerY, this.innerX1, this.headerY + 8, 4, 0x66FA1E4E);
			graphics.disableScissor();
		}

		Component rawTitle = Component.translatable(this.slot.translationKey());
		String title = rawTitle.getString();
		int titleY = this.headerY + 12;
		int titleHeight;
		if (this.compact) {
			Theme.tracked(graphics, this.font, title, x, titleY, Theme.TEXT, true);
			titleHeight = 9;
		} else {
			graphics.pose().pushMatrix();
			graphics.pose().translate(x, titleY);
			graphics.pose().scale(2f, 2f);
			Theme.tracked(graphics, this.font, title, 0, 0, Theme.TEXT, true);
			graphics.pose().popMatrix();
			// The title is drawn at 2x, so it is about twice the compact title's height of 9.
			titleHeight = 17;
		}

		int dividerY = titleY + titleHeight + 3;
		graphics.fill(x, dividerY, this.innerX1, dividerY + 1, Theme.LINE);
		graphics.fill(x, dividerY - 1, x + 22, dividerY + 1, Theme.ACCENT);
	}

	/** Draws the scrolling content layer: section furniture, then the widgets clipped to the viewport. */
	private void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// This must match the offset prepareFrame gave the widgets, or the headers, labels and
		// panels would drift from them.
		int scrollOffset = this.viewY0 - Math.round(this.scroll);
		graphics.enableScissor(this.viewX0, this.viewY0, this.viewX1, this.viewY1);

		// Section headings, panels and labels under the widgets.
		for (Section section : this.sections) {
			int y = scrollOffset + section.contentY;
			// Headers are about 10 high and labels 8, so these tests cull only items entirely
			// outside the viewport.
			if (y > this.viewY1 || y + 10 < this.viewY0) {
				continue;
			}
			sectionHeading(graphics, section, y);
		}
		for (Panel panel : this.panels) {
			int panelY0 = scrollOffset + panel.contentY0;
			int panelY1 = scrollOffset + panel.contentY1;
			if (panelY1 < this.viewY0 || panelY0 > this.viewY1) {
				continue;
			}
			Theme.chamfer(graphics, this.viewX0, panelY0, this.viewX1 - 6, panelY1,
				6, Theme.BOTTOM_RIGHT, 0xFF19181F);
			Theme.chamferOutline(graphics, this.viewX0, panelY0, this.viewX1 - 6, panelY1,
				6, Theme.BOTTOM_RIGHT, Theme.EDGE);
			graphics.fill(this.viewX0, panelY0, this.viewX0 + 2, panelY1, Theme.ACCENT);
		}
		for (Label label : this.labels) {
			int y = scrollOffset + label.contentY;
			if (y > this.viewY1 || y + 8 < this.viewY0) {
				continue;
			}
			Theme.tracked(graphics, this.font, label.text.getString(), label.x, y, Theme.DIM, false);
		}
		if (this.emptyHint != null) {
			int y = scrollOffset + this.emptyHintY;
			for (FormattedCharSequence line : this.font.split(this.emptyHint, this.viewX1 - this.viewX0 - 6)) {
				graphics.text(this.font, line, this.viewX0, y, Theme.DIM, false);
				y += 10;
			}
		}

		for (UiWidget widget : this.content) {
			widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
		graphics.disableScissor();

		// Gradient edges show there is more above or below, then the scrollbar.
		int max = maxScroll();
		if (max > 0) {
			// The half-pixel margins hide the fades once the scroll has settled at either end.
			if (this.scroll > 0.5f) {
				graphics.fillGradient(this.viewX0, this.viewY0, this.viewX1 - 5, this.viewY0 + 10,
					Theme.PANEL, 0x00141319);
			}
			if (this.scroll < max - 0.5f) {
				graphics.fillGradient(this.viewX0, this.viewY1 - 10, this.viewX1 - 5, this.viewY1,
					0x00141319, Theme.PANEL);
			}
			int[] thumb = scrollbarThumb();
			boolean hot = this.draggingScrollbar || inScrollbar(mouseX, mouseY);
			graphics.fill(this.viewX1 - 2, this.viewY0, this.viewX1, this.viewY1, Theme.LINE);
			graphics.fill(this.viewX1 - 2, thumb[0], this.viewX1, thumb[1],
				hot ? Theme.ACCENT_HOT : Theme.ACCENT);
		}
	}

	private void sectionHeading(GuiGraphicsExtractor graphics, Section section, int y) {
		Theme.slash(graphics, this.viewX0, y, Theme.ACCENT);
		int x = this.viewX0 + 7;
		x += Theme.tracked(graphics, this.font, section.label.getString(), x, y, Theme.MUTED, false) + 6;
		int right = this.viewX1 - 6 - section.rightInset;
		if (section.value != null) {
			String value = section.value.get().getString();
			int valueWidth = Theme.trackedWidth(this.font, value, true);
			int vx = right - valueWidth;
			Theme.tracked(graphics, this.font, value, vx, y, Theme.TEXT, true);
			right = vx - 6;
		}
		// The divider is drawn only when the label and value leave room for it.
		if (right > x) {
			graphics.fill(x, y + 4, right, y + 5, Theme.LINE);
		}
	}
}
