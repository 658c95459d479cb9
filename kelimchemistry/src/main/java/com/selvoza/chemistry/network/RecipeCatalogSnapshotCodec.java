/*
 * Serializes the synced recipe catalog (item compositions, chemical reactions, tool assembly
 * recipes and alloy furnace recipes) into one byte array and parses it back. encode writes a
 * header of a magic int and a format version, then the four sections in that order, each as an int
 * count followed by its entries. decode reads them in the same order, so a field added to a writer
 * must be added at the same position in the matching reader. Text goes through writeText/readText
 * with per-field character caps, identifiers through writeIdentifier/readIdentifier, and list
 * counts through requireCount/readCount. Encoding failures surface as IllegalStateException and
 * decoding failures as IllegalArgumentException.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalMeasureUnit;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.core.ChemicalUnit;
import com.selvoza.chemistry.core.CompositionModel;
import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;
import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.machine.ChemicalStack;
import com.selvoza.chemistry.toolassembly.ToolAssemblyIngredient;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class RecipeCatalogSnapshotCodec {
    /**
     * Upper bound for an encoded snapshot, 8 × 1024 × 1024 = 8,388,608 bytes. It is checked on
     * both encode and decode, and RecipeCatalogSyncPayload also uses it to bound its totalBytes
     * field.
     */
    public static final int MAX_SNAPSHOT_BYTES = 8 * 1024 * 1024;
    /**
     * Header value that decode checks first; any other leading int rejects the buffer before the
     * version is read.
     */
    private static final int MAGIC = 0x4b435253;
    /**
     * Must match exactly on decode and there is no fallback for other values, so changing the
     * layout of any section needs a new value here.
     */
    private static final int FORMAT_VERSION = 1;
    /**
     * Section caps: the writer refuses larger lists, and the reader rejects count prefixes above
     * them before using the count as an ArrayList capacity.
     */
    private static final int MAX_COMPOSITIONS = 4096;
    private static final int MAX_REACTIONS = 4096;
    private static final int MAX_TOOL_ASSEMBLY_RECIPES = 256;
    private static final int MAX_ALLOY_FURNACE_RECIPES = 256;

    private RecipeCatalogSnapshotCodec() {
    }

    /**
     * Builds the byte form of a snapshot. The smallest possible result, with all four lists empty,
     * is 24 bytes: magic and version (8) plus four int counts (16).
     */
    public static byte[] encode(RecipeCatalogSnapshot snapshot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The DataOutputStream is closed before toByteArray so everything written is flushed
            // into the backing buffer.
            try (DataOutputStream output = new DataOutputStream(bytes)) {
                output.writeInt(MAGIC);
                output.writeInt(FORMAT_VERSION);
                writeCompositions(output, snapshot.compositions());
                writeReactions(output, snapshot.reactions());
                writeToolAssemblyRecipes(output, snapshot.toolAssemblyRecipes());
                writeAlloyFurnaceRecipes(output, snapshot.alloyFurnaceRecipes());
            }
            byte[] encoded = bytes.toByteArray();
            // The total size is only known after writing, so a catalog whose texts and lists each
            // fit their caps can still be rejected here if the sum passes MAX_SNAPSHOT_BYTES.
            if (encoded.length == 0 || encoded.length > MAX_SNAPSHOT_BYTES) {
                throw new IllegalStateException("Recipe catalog snapshot has an invalid size: " + encoded.length);
            }
            return encoded;
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to encode recipe catalog snapshot", exception);
        }
    }

    /**
     * Parses bytes produced by encode; the size bounds are checked before anything is read.
     */
    public static RecipeCatalogSnapshot decode(byte[] encoded) {
        if (encoded.length == 0 || encoded.length > MAX_SNAPSHOT_BYTES) {
            throw new IllegalArgumentException("Recipe catalog snapshot has an invalid size: " + encoded.length);
        }
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(encoded))) {
            if (input.readInt() != MAGIC) {
                throw new IllegalArgumentException("Recipe catalog snapshot has an invalid header");
            }
            int version = input.readInt();
            if (version != FORMAT_VERSION) {
                throw new IllegalArgumentException("Unsupported recipe catalog snapshot version: " + version);
            }
            // Java evaluates constructor arguments left to right, so the four sections are read in
            // exactly the order encode wrote them.
            RecipeCatalogSnapshot snapshot = new RecipeCatalogSnapshot(
                readCompositions(input), readReactions(input), readToolAssemblyRecipes(input),
                readAlloyFurnaceRecipes(input));
            // The buffer must be consumed exactly; any byte after the last alloy furnace recipe
            // invalidates the whole snapshot.
            if (input.read() != -1) {
                throw new IllegalArgumentException("Recipe catalog snapshot contains trailing data");
            }
            return snapshot;
        } catch (IOException exception) {
            throw new IllegalArgumentException("Failed to decode recipe catalog snapshot", exception);
        }
    }

    /**
     * Per composition: item id, model id, output count, then for each output the unit's symbol,
     * display name and kind id, the amount as a double and the measure unit id, followed by
     * confidence, sample scale and notes.
     */
    private static void writeCompositions(
        DataOutputStream output,
        List<ItemComposition> compositions
    ) throws IOException {
        requireCount(compositions.size(), MAX_COMPOSITIONS, "compositions");
        output.writeInt(compositions.size());
        for (ItemComposition composition : compositions) {
            writeText(output, composition.itemId(), 256, "composition item id");
            writeText(output, composition.model().jsonId(), 64, "composition model");
            // On read, this count must be between 1 and ItemComposition.MAX_OUTPUTS.
            output.writeInt(composition.outputs().size());
            for (ChemicalAmount amount : composition.outputs()) {
                ChemicalUnit unit = amount.unit();
                writeText(output, unit.symbol(), 32, "chemical symbol");
                writeText(output, unit.displayName(), 128, "chemical display name");
                writeText(output, unit.kind().jsonId(), 32, "chemical kind");
                output.writeDouble(amount.amount());
                writeText(output, amount.measureUnit().jsonId(), 32, "chemical measure unit");
            }
            output.writeDouble(composition.confidence());
            output.writeInt(composition.sampleScale());
            writeText(output, composition.notes(), 4096, "composition notes");
        }
    }

    private static List<ItemComposition> readCompositions(
        DataInputStream input
    ) throws IOException {
        int count = readCount(input, MAX_COMPOSITIONS, "compositions");
        List<ItemComposition> compositions = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            String itemId = readText(input, 256, "composition item id");
            // Model, chemical kind and measure unit travel as their jsonId strings and are turned
            // back into values through each type's fromJson.
            CompositionModel model = CompositionModel.fromJson(readText(input, 64, "composition model"));
            int outputCount = readCount(input, ItemComposition.MAX_OUTPUTS, "composition outputs");
            // An empty output list is rejected outright, unlike the section counts, which may be
            // zero.
            if (outputCount == 0) {
                throw new IllegalArgumentException("Composition outputs must not be empty");
            }
            List<ChemicalAmount> outputs = new ArrayList<>(outputCount);
            for (int outputIndex = 0; outputIndex < outputCount; outputIndex++) {
                ChemicalUnit unit = new ChemicalUnit(
                    readText(input, 32, "chemical symbol"),
                    readText(input, 128, "chemical display name"),
                    ChemicalKind.fromJson(readText(input, 32, "chemical kind")));
                outputs.add(new ChemicalAmount(unit, input.readDouble(),
                    ChemicalMeasureUnit.fromJson(readText(input, 32, "chemical measure unit"))));
            }
            // Arguments are read left to right: the confidence double, the sample scale int, then
            // the notes, matching the write order.
            compositions.add(new ItemComposition(itemId, model, outputs, input.readDouble(), input.readInt(),
                readText(input, 4096, "composition notes")));
        }
        // Returns an unmodifiable copy, so callers of decode cannot add to or remove from the
        // section.
        return List.copyOf(compositions);
    }

    /**
     * Per reaction: id, input count, each input stack, the output stack, then process time and
     * energy per tick as ints.
     */
    private static void writeReactions(
        DataOutputStream output,
        List<ChemicalReaction> reactions
    ) throws IOException {
        requireCount(reactions.size(), MAX_REACTIONS, "reactions");
        output.writeInt(reactions.size());
        for (ChemicalReaction reaction : reactions) {
            writeText(output, reaction.id(), 256, "reaction id");
            output.writeInt(reaction.inputs().size());
            for (ChemicalStack input : reaction.inputs()) writeChemicalStack(output, input);
            writeChemicalStack(output, reaction.output());
            output.writeInt(reaction.processTime());
            output.writeInt(reaction.energyPerTick());
        }
    }

    private static List<ChemicalReaction> readReactions(
        DataInputStream input
    ) throws IOException {
        int count = readCount(input, MAX_REACTIONS, "reactions");
        List<ChemicalReaction> reactions = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            String id = readText(input, 256, "reaction id");
            // On read, a reaction must have 1 to 6 input stacks.
            int inputCount = readCount(input, 6, "reaction inputs");
            if (inputCount == 0) {
                throw new IllegalArgumentException("Reaction inputs must not be empty");
            }
            List<ChemicalStack> inputs = new ArrayList<>(inputCount);
            for (int inputIndex = 0; inputIndex < inputCount; inputIndex++) {
                inputs.add(readChemicalStack(input));
            }
            // The output stack is read before processTime and energyPerTick because of the
            // left-to-right argument order.
            reactions.add(new ChemicalReaction(id, inputs, readChemicalStack(input), input.readInt(),
                input.readInt()));
        }
        return List.copyOf(reactions);
    }

    /**
     * A stack is its sample key (at most 128 chars) followed by an int count.
     */
    private static void writeChemicalStack(
        DataOutputStream output,
        ChemicalStack stack
    ) throws IOException {
        writeText(output, stack.sample().sampleKey(), 128, "chemical sample key");
        output.writeInt(stack.count());
    }

    private static ChemicalStack readChemicalStack(
        DataInputStream input
    ) throws IOException {
        String sampleKey = readText(input, 128, "chemical sample key");
        // Samples are looked up by key; a key that fromKey does not resolve fails the whole decode
        // rather than dropping only that reaction.
        ChemicalSample sample = ChemicalSample.fromKey(sampleKey)
            .orElseThrow(() -> new IllegalArgumentException(
                "Recipe catalog snapshot references unknown sample " + sampleKey));
        return new ChemicalStack(sample, input.readInt());
    }

    /**
     * Per recipe: id, component count, components, a presence flag for the optional tool
     * ingredient and the tool when present, result id, result count and preserveToolData.
     */
    private static void writeToolAssemblyRecipes(
        DataOutputStream output,
        List<ToolAssemblyRecipe> recipes
    ) throws IOException {
        requireCount(recipes.size(), MAX_TOOL_ASSEMBLY_RECIPES, "tool assembly recipes");
        output.writeInt(recipes.size());
        for (ToolAssemblyRecipe recipe : recipes) {
            writeIdentifier(output, recipe.id(), "tool assembly recipe id");
            output.writeInt(recipe.components().size());
            for (ToolAssemblyIngredient component : recipe.components()) {
                writeIngredient(output, component);
            }
            // The boolean tells the reader whether a tool ingredient follows or whether to pass
            // null instead.
            output.writeBoolean(recipe.tool() != null);
            if (recipe.tool() != null) writeIngredient(output, recipe.tool());
            writeIdentifier(output, recipe.resultItemId(), "tool assembly result id");
            output.writeInt(recipe.resultCount());
            output.writeBoolean(recipe.preserveToolData());
        }
    }

    private static List<ToolAssemblyRecipe> readToolAssemblyRecipes(
        DataInputStream input
    ) throws IOException {
        int count = readCount(input, MAX_TOOL_ASSEMBLY_RECIPES, "tool assembly recipes");
        List<ToolAssemblyRecipe> recipes = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Identifier id = readIdentifier(input, "tool assembly recipe id");
            // Components may number from 0 to 8 on read.
            int componentCount = readCount(input, 8,
                "tool assembly components");
            List<ToolAssemblyIngredient> components = new ArrayList<>(componentCount);
            for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {
                components.add(readIngredient(input));
            }
            ToolAssemblyIngredient tool = input.readBoolean() ? readIngredient(input) : null;
            recipes.add(new ToolAssemblyRecipe(id, components, tool,
                readIdentifier(input, "tool assembly result id"), input.readInt(), input.readBoolean()));
        }
        return List.copyOf(recipes);
    }

    /**
     * Per recipe: id, ingredient count, ingredients, result id, then result count, process time
     * and energy per tick.
     */
    private static void writeAlloyFurnaceRecipes(
        DataOutputStream output,
        List<AlloyFurnaceRecipe> recipes
    ) throws IOException {
        requireCount(recipes.size(), MAX_ALLOY_FURNACE_RECIPES, "alloy furnace recipes");
        output.writeInt(recipes.size());
        for (AlloyFurnaceRecipe recipe : recipes) {
            writeIdentifier(output, recipe.id(), "alloy furnace recipe id");
            output.writeInt(recipe.inputs().size());
            for (ToolAssemblyIngredient ingredient : recipe.inputs()) {
                writeIngredient(output, ingredient);
            }
            writeIdentifier(output, recipe.resultItemId(), "alloy furnace result id");
            output.writeInt(recipe.resultCount());
            output.writeInt(recipe.processTime());
            output.writeInt(recipe.energyPerTick());
        }
    }

    private static List<AlloyFurnaceRecipe> readAlloyFurnaceRecipes(
        DataInputStream input
    ) throws IOException {
        int count = readCount(input, MAX_ALLOY_FURNACE_RECIPES, "alloy furnace recipes");
        List<AlloyFurnaceRecipe> recipes = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Identifier id = readIdentifier(input, "alloy furnace recipe id");
            // On read, an alloy furnace recipe takes 0 to 3 ingredients.
            int inputCount = readCount(input, 3, "alloy furnace inputs");
            List<ToolAssemblyIngredient> ingredients = new ArrayList<>(inputCount);
            for (int inputIndex = 0; inputIndex < inputCount; inputIndex++) {
                ingredients.add(readIngredient(input));
            }
            // The three trailing ints are result count, process time and energy per tick, in that
            // order.
            recipes.add(new AlloyFurnaceRecipe(id, ingredients,
                readIdentifier(input, "alloy furnace result id"), input.readInt(), input.readInt(),
                input.readInt()));
        }
        return List.copyOf(recipes);
    }

    /**
     * An ingredient is either an item or a tag: a boolean flag (true for item), the matching
     * identifier and an int count. When itemId is null the tagId is written, and writeIdentifier
     * throws if that is null too.
     */
    private static void writeIngredient(
        DataOutputStream output,
        ToolAssemblyIngredient ingredient
    ) throws IOException {
        boolean item = ingredient.itemId() != null;
        output.writeBoolean(item);
        writeIdentifier(output, item ? ingredient.itemId() : ingredient.tagId(),
            item ? "ingredient item id" : "ingredient tag id");
        output.writeInt(ingredient.count());
    }

    private static ToolAssemblyIngredient readIngredient(
        DataInputStream input
    ) throws IOException {
        boolean item = input.readBoolean();
        Identifier id = readIdentifier(input, item ? "ingredient item id" : "ingredient tag id");
        int count = input.readInt();
        // The flag decides which one of itemId and tagId is set on the rebuilt ingredient; the
        // other is null.
        return item ? new ToolAssemblyIngredient(id, null, count)
            : new ToolAssemblyIngredient(null, id, count);
    }

    /**
     * Writes the identifier's string form through writeText with a 256-character cap; the field
     * name only shapes the error message.
     */
    private static void writeIdentifier(
        DataOutputStream output,
        @Nullable Identifier identifier,
        String fieldName
    ) throws IOException {
        if (identifier == null) {
            throw new IllegalArgumentException(fieldName + " must not be null");
        }
        writeText(output, identifier.toString(), 256, fieldName);
    }

    private static Identifier readIdentifier(
        DataInputStream input,
        String fieldName
    ) throws IOException {
        String value = readText(input, 256, fieldName);
        // tryParse returns null for strings that are not valid identifiers, and that becomes a
        // decode error naming the field.
        Identifier identifier = Identifier.tryParse(value);
        if (identifier == null) {
            throw new IllegalArgumentException(fieldName + " is invalid: " + value);
        }
        return identifier;
    }

    /**
     * writeUTF stores a 2-byte length prefix plus modified UTF-8, so "abc" takes 5 bytes. The cap
     * here counts UTF-16 chars, not bytes.
     */
    private static void writeText(
        DataOutputStream output,
        String value,
        int maximumLength,
        String fieldName
    ) throws IOException {
        if (value == null || value.length() > maximumLength) {
            throw new IllegalArgumentException(fieldName + " exceeds its length limit");
        }
        output.writeUTF(value);
    }

    private static String readText(
        DataInputStream input,
        int maximumLength,
        String fieldName
    ) throws IOException {
        // The character cap is applied after readUTF returns. readUTF itself can read at most
        // 65,535 bytes because of its 2-byte prefix.
        String value = input.readUTF();
        if (value.length() > maximumLength) {
            throw new IllegalArgumentException(fieldName + " exceeds its length limit");
        }
        return value;
    }

    /**
     * Shared range check for list sizes, 0 to maximum inclusive. On the write path, size() is
     * never negative, so the lower bound matters for counts read from the stream.
     */
    private static void requireCount(int count, int maximum, String fieldName) {
        if (count < 0 || count > maximum) {
            throw new IllegalArgumentException(fieldName + " count is outside the allowed range: "
                + count);
        }
    }

    private static int readCount(
        DataInputStream input,
        int maximum,
        String fieldName
    ) throws IOException {
        // Counts are plain 4-byte ints. A negative or oversized value is rejected before any list
        // is allocated with it as capacity.
        int count = input.readInt();
        requireCount(count, maximum, fieldName);
        return count;
    }
}
