/*
 * Radio button that builds on a theme-overlay-wrapped context and can tint its button from theme
 * colours. The constructor applies an explicit buttonTint attribute and records the
 * useMaterialThemeColors flag. When the view attaches, the computed theme tint is applied only if
 * the flag is set and no tint list exists yet. The computed list is built once per view and
 * cached.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;
import app.theme2.ThemeOverlays;

public class ThemedRadioButton extends AppCompatRadioButton {

	private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
	/**
	 * Each state set lines up by index with colorStates in getMaterialThemeColorsTintList.
	 * ColorStateList uses the first set that matches, so their order matters.
	 */
	private static final int[][] tintStates = new int[][] {
			new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
			new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
			new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
			new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
	};

	@Nullable
	private ColorStateList materialTintList;
	private boolean useMaterialThemeColors;

	public ThemedRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
		// Supplies radioButtonStyle as the default style attribute for inflation.
		this(context, attrs, R.attr.radioButtonStyle);
	}

	/**
	 * Each colour is an overlay on the colorSurface value at a fixed alpha: 1 for enabled checked,
	 * 0.54 for enabled unchecked, and 0.38 for both disabled states. The checked overlay comes
	 * from colorControlActivated, the unchecked ones from colorOnSurface.
	 */
	private ColorStateList getMaterialThemeColorsTintList() {
		// Computed once. Later theme changes on this view do not refresh the cached list.
		if (materialTintList == null) {
			int colorControlNormal = MaterialColors.getColor(this, R.attr.colorControlActivated);
			int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
			int colorControlActivated = MaterialColors.getColor(this, R.attr.colorSurface);

			int[][] tintStates = ThemedRadioButton.tintStates;
			int[] colorStates = new int[tintStates.length];
			// Enabled checked
			colorStates[0] = MaterialColors.layer(colorControlActivated, colorControlNormal, 1f);
			// Enabled unchecked
			colorStates[1] = MaterialColors.layer(colorControlActivated, colorOnSurface, 0.54f);
			// Disabled checked
			colorStates[2] = MaterialColors.layer(colorControlActivated, colorOnSurface, 0.38f);
			// Disabled unchecked
			colorStates[3] = MaterialColors.layer(colorControlActivated, colorOnSurface, 0.38f);

			materialTintList = new ColorStateList(tintStates, colorStates);
		}
		return materialTintList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reapplied only when no tint list is set, so a tint taken from buttonTint in the constructor is
		// kept.
		if (useMaterialThemeColors) {
			if (CompoundButtonCompat.getButtonTintList(this) == null) {
				setUseMaterialThemeColors(true);
			}
		}
	}

	/**
	 * Stores the flag and applies the cached theme tint right away when it is true.
	 */
	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialThemeColors = useMaterialThemeColors;
		if (useMaterialThemeColors) {
			CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
		} else {
			// Passing false clears any tint, including one set from buttonTint.
			CompoundButtonCompat.setButtonTintList(this, null);
		}
	}

	public ThemedRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(ThemeOverlays.wrapWithOverlay(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);

		// Reassigns context so attributes are resolved against the wrapped overlay context rather
		// than the caller's.
		context = getContext();
		TypedArray a = ThemeEnforcement.obtainStyledAttributes(
				context, attrs, R.styleable.MaterialRadioButton, defStyleAttr, defaultStyleRes);

		if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
			CompoundButtonCompat.setButtonTintList(
					this,
					MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint));
		}
		// Only records the flag here. The tint itself is applied later in onAttachedToWindow.
		useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

		// The TypedArray must be recycled once read, and it is not used after this point.
		a.recycle();
	}
}
