package net.minecraft;

/** Stand-in for SkinTextures: texture, texture url, cape, elytra, model, secure. */
public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628,
                         class_7920 comp_1629, boolean comp_1630) {

    /** The model: field_41122 slim, field_41123 wide. */
    public enum class_7920 {
        field_41122,
        field_41123
    }
}
