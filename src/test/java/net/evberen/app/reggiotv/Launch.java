/*
 * The test asserts nothing beyond its waits. It blocks until the first live row's image drawable
 * is set, so the picture includes a loaded image. Native graphics mode lets the decor view draw
 * real pixels into an ARGB bitmap, and printTexts walks the view tree depth-first.
 */
package net.evberen.app.reggiotv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app against the backend stand-in, prints the texts that its first screen shows and
 * saves a picture of it as target/launch.png. Run it with: mvn test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends BackendTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        RecyclerView list = activity.findViewById(R.id.liveNewsRecyclerView);
        ImageView firstImage = row(list, 0).findViewById(R.id.liveNewsImage);
        // Images load asynchronously, so drawing any earlier could capture an empty image slot.
        // waitUntil fails the test if the image is still missing after its 300 steps.
        waitUntil(() -> firstImage.getDrawable() != null);

        View window = activity.getWindow().getDecorView();
        printTexts(window);
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must exist relative to the working directory, or opening the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch.png");
    }

    static void printTexts(View view) {
        // Visibility is checked before recursing, so a hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
