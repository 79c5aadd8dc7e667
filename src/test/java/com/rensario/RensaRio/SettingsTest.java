/*
 * Changes options on the systemSettings screen and checks that they are saved to the driver's
 * settings file and that they change how the completed jobs list loads and draws its rows.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import java.nio.file.Files;
import org.junit.Test;

public class SettingsTest extends RensaRioTestBase {

    @Test
    public void chosenSettingsShapeTheCompletedJobsList() throws Exception {
        JobActivity jobs = loginToJobs();
        menu(jobs, R.id.menusettings);
        systemSettings settings = next(jobs, systemSettings.class);
        Spinner size = (Spinner) settings.findViewById(R.id.Spinner_joblistsize);
        // Before any change, the list-size spinner sits at position 4 ("25") and the update-time
        // spinner at position 2.
        assertEquals(4, size.getSelectedItemPosition());
        assertEquals("25", size.getSelectedItem().toString());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.Spinner_updatetime)).getSelectedItemPosition());

        size.setSelection(5);
        ((Spinner) settings.findViewById(R.id.Spinner_joblistnumberofrows)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.Spinner_dataonoroff)).setSelection(1);
        settings.findViewById(R.id.acceptsettingsbutton).performClick();
        assertTrue(settings.isFinishing());
        String line = Files.readAllLines(file(settings, "systemsettingsDRIVER1.txt").toPath()).get(0);
        // The saved line is "~"-separated with " " placeholders; it is passed as the assertion
        // message so a mismatch prints it.
        assertTrue(line, line.startsWith("2~ ~5~ ~5~ ~4~ ~1~1~1~ ~"));

        int listsBefore = server.calls("sendjobstopda").size();
        menu(jobs, R.id.menuviewcompletedjobs);
        CompletedJobActivity completed = next(jobs, CompletedJobActivity.class);
        idleFor(1000);
        assertEquals("Offline - Completed Jobs", text(completed, R.id.TextViewTopTitle));
        // With these settings, completed jobs opens offline and makes no new sendjobstopda call.
        assertEquals(listsBefore, server.calls("sendjobstopda").size());
        View row = row(completed, 0);
        assertEquals(30f, ((TextView) row.findViewById(R.id.job)).getTextSize(), 0.01);
        // The rows draw at 30 text size, and with the chosen row setting the second line of each
        // job is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.secondjobrow).getVisibility());
    }
}
