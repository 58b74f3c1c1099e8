package net.minecraft;

/** Stand-in for NativeImageBackedTexture: its image, and how often it was uploaded. */
public final class class_1043 {
    private final class_1011 image;
    public int uploads;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    /** getImage */
    public class_1011 method_4525() {
        return image;
    }

    /** upload */
    public void method_4524() {
        uploads++;
    }
}
