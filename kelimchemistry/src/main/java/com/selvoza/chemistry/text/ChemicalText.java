/*
 * Builds display text for chemical units and amounts. The Component methods produce translatable
 * text keyed by unit kind and symbol or by measure unit. The Text variants flatten these to
 * strings and fall back to plain values if resolving throws. percent and number format with
 * Locale.ROOT and drop the decimals for whole values.
 */
package com.selvoza.chemistry.text;

import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalMeasureUnit;
import com.selvoza.chemistry.core.ChemicalUnit;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ChemicalText {
	private ChemicalText() {
	}

	public static MutableComponent unitName(ChemicalUnit unit) {
		// The key joins kind id and symbol, and the unit's displayName is shown when no
		// translation exists.
		String key = "chemical.kelimchemistry."
			+ unit.kind().jsonId() + "." + unit.symbol();
		return Component.translatableWithFallback(key, unit.displayName());
	}

	public static String unitNameText(ChemicalUnit unit) {
		try {
			return unitName(unit).getString();
		} catch (RuntimeException exception) {
			return unit.displayName();
		}
	}

	public static MutableComponent unitDescription(ChemicalUnit unit) {
		String key = "chemical.kelimchemistry.description."
			+ unit.kind().jsonId() + "." + unit.symbol();
		// The fallback is empty, so a unit without a description translation yields empty text.
		return Component.translatableWithFallback(key, "");
	}

	public static String unitDescriptionText(ChemicalUnit unit) {
		try {
			return unitDescription(unit).getString();
		} catch (RuntimeException exception) {
			return "";
		}
	}

	public static Component amount(ChemicalAmount amount) {
		// FRACTION values are scaled to a percentage. PARTS passes the raw number, and every other
		// measure unit uses the moles key.
		if (amount.measureUnit() == ChemicalMeasureUnit.FRACTION) {
			return Component.translatable("measure.kelimchemistry.fraction", percent(amount.amount()));
		}
		if (amount.measureUnit() == ChemicalMeasureUnit.PARTS) {
			return Component.translatable("measure.kelimchemistry.parts", number(amount.amount()));
		}
		return Component.translatable("measure.kelimchemistry.moles", number(amount.amount()));
	}

	/**
	 * Plain-text form of an amount; falls back to the unit id when the translated
	 * component cannot be resolved.
	 */
	public static String amountText(ChemicalAmount amount) {
		// Fractions skip translation entirely, e.g. 0.255 gives 25.5%.
		if (amount.measureUnit() == ChemicalMeasureUnit.FRACTION) {
			return percent(amount.amount()) + "%";
		}
		try {
			return amount(amount).getString();
		} catch (RuntimeException exception) {
			return number(amount.amount()) + " " + amount.measureUnit().jsonId();
		}
	}

	public static String percent(double fraction) {
		return number(fraction * 100.0D);
	}

	private static String number(double value) {
		// Values within 0.000001 of a whole number print with no decimals, otherwise one decimal:
		// 3.0000004 gives 3 and 2.25 gives 2.3.
		double rounded = Math.rint(value);
		if (Math.abs(value - rounded) < 0.000001D) {
			return String.format(Locale.ROOT, "%.0f", rounded);
		}
		return String.format(Locale.ROOT, "%.1f", value);
	}
}
