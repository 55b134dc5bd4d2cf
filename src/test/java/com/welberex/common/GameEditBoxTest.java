/*
 * Calls GameEditBox.Show from the test thread and checks the DialogActivity it starts. Show only
 * starts the activity, and open builds it and runs the main looper until the requested title and
 * text appear. Each button's effect is read back from the calls logged under gamesource.
 */
package com.welberex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.welberex.montezumahd.Host;
import com.welberex.montezumahd.R;
import com.welberex.montezumahd.dialogbox.DialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameEditBoxTest {

    private ActivityController<DialogActivity> dialog;

    @Before
    public void startGame() throws Exception {
        Host.startGame(Host.dataFolder());
    }

    @After
    public void closeDialog() {
        // Tears down whichever dialog open built last, so no dialog outlives its test.
        dialog.pause().stop().destroy();
    }

    /** Opens the dialog that Show started and waits for the title and text it was given. */
    private DialogActivity open(final String title, final String text) throws Exception {
        dialog = Host.open(DialogActivity.class);
        // The title and text may arrive after setup, so this idles until both match.
        Host.idleUntil(() -> title.equals(view(R.id.title).getText().toString())
                && text.equals(view(R.id.text).getText().toString()));
        return dialog.get();
    }

    private TextView view(int id) {
        return (TextView) dialog.get().findViewById(id);
    }

    @Test
    public void okSendsTypedTextToNative() throws Exception {
        GameEditBox.Show("Your name", "Player");
        DialogActivity activity = open("Your name", "Player");
        // A non-blank starting text leaves OK enabled.
        assertTrue(view(R.id.ok).isEnabled());

        view(R.id.text).setText("Moctezuma");
        view(R.id.ok).performClick();

        assertTrue(Host.nativeCalls().contains("Accept(Moctezuma)"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showWhileLastDialogFinishesOpensItsOwn() throws Exception {
        GameEditBox.Show("Your name", "Player");
        open("Your name", "Player");
        // The first dialog is kept so it can be destroyed only after the second one has opened.
        ActivityController<DialogActivity> last = dialog;
        view(R.id.cancel).performClick();

        GameEditBox.Show("Town", "Tula");
        open("Town", "Tula");
        last.pause().stop().destroy();
        // setText is static and reaches the dialog now showing, not the one just destroyed.
        DialogActivity.setText("Tenochtitlan");
        Host.idleUntil(() -> "Tenochtitlan".equals(view(R.id.text).getText().toString()));
        view(R.id.ok).performClick();

        assertTrue(Host.nativeCalls().contains("Accept(Tenochtitlan)"));
    }

    @Test
    public void blankTextDisablesOkAndLengthIsLimited() throws Exception {
        // The third argument caps the length, and the cap arrives as a single input filter, so the
        // test waits for that filter before typing.
        GameEditBox.Show("Your name", "", 5);
        open("Your name", "");
        Host.idleUntil(() -> view(R.id.text).getFilters().length == 1);
        assertFalse(view(R.id.ok).isEnabled());
        view(R.id.text).setText("   ");
        assertFalse(view(R.id.ok).isEnabled());

        // Nine letters are typed and five kept: Montezuma becomes Monte.
        view(R.id.text).setText("Montezuma");
        assertEquals("Monte", view(R.id.text).getText().toString());
        assertTrue(view(R.id.ok).isEnabled());
    }

    @Test
    public void cancelAfterRotationReachesNative() throws Exception {
        GameEditBox.Show("Your name", "Player");
        open("Your name", "Player");
        // recreate builds a new activity as a rotation would, and cancel on it must still reach
        // native with no Accept sent.
        dialog.recreate();

        view(R.id.cancel).performClick();

        assertTrue(Host.nativeCalls().contains("Cancel()"));
        assertFalse(Host.nativeCalls().contains("Accept(Player)"));
        assertTrue(dialog.get().isFinishing());
    }
}
