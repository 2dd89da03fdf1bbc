/*
 * Robolectric tests for families already saved on the tablet. They cover syncing one family from
 * its details screen, syncing all from Home's menu, a sync that the service refuses, and opening a
 * member's details. saveFamily builds a valid family of two with a photo directly through the
 * models, skipping the entry screens. details opens that family's read-only details screen by its
 * id. Each synced family is checked as an id-named JSON file in the inherited mSyncDir.
 */
package com.velvevio.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TableLayout;

import com.velvevio.tablet.controllers.FamilyDetailsActivity;
import com.velvevio.tablet.controllers.HomeActivity;
import com.velvevio.tablet.controllers.MemberDetailsActivity;
import com.velvevio.tablet.models.Families;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.models.ListType;
import com.velvevio.tablet.models.ListTypes;
import com.velvevio.tablet.models.Member;
import com.velvevio.tablet.utils.FileHandler;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SavedFamilyTest extends SurveyTestCase {

    @Test
    public void syncSendsTheFamilyWithItsPhotoAndLoginThenRemovesIt() throws Exception {
        next(logIn(USER, PASSWORD), HomeActivity.class);
        // The family is saved first and then changed in memory.
        Family family = saveFamily("Ravi");
        // A typed "Others" panchayat that its list lacks (saved with the next family) is still
        // read back and sent after a restart.
        family.setPanchayat(new ListType(-1, "Panchayats", "Others"));
        family.setOtherPanchayat("Kovalam");
        saveFamily("Anil");
        // Clearing the in-memory list makes the details screen read the families back from the
        // files.
        ReflectionHelpers.setStaticField(Families.class, "sFamilies", null);
        FamilyDetailsActivity details = details(family);

        click(view(details), R.id.button_sync);
        HomeActivity home = next(details, HomeActivity.class);
        // Only Anil's family remains after the sync.
        assertEquals("CSC (1)", home.getSupportActionBar().getTitle());
        assertEquals("Anil", headName(home, 0));
        // Syncing also removes the family's photo file.
        assertFalse(details.getFileStreamPath(family.getId() + ".jpg").exists());

        JSONObject stored = new JSONObject(new String(Files.readAllBytes(
                new File(mSyncDir, family.getId() + ".json").toPath()), "UTF-8"));
        assertEquals("Ravi", stored.getJSONArray("members").getJSONObject(0).getString("first_name"));
        assertTrue(stored.getString("photo").length() > 0);
        // The panchayat is sent as the typed name, not as the Others entry.
        assertEquals("Kovalam", stored.getString("panchayat"));
    }

    @Test
    public void syncAllSyncsEveryFamilyInTurn() {
        HomeActivity home = next(logIn(USER, PASSWORD), HomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_sync_all);
        // With no saved family, Sync all only shows this toast.
        assertEquals("Nothing to sync.", ShadowToast.getTextOfLatestToast());

        saveFamily("Ravi");
        saveFamily("Anil");
        shadowOf(home).clickMenuItem(R.id.action_sync_all);
        idle();
        assertEquals("Synced Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("CSC (0)", home.getSupportActionBar().getTitle());
        // Both families are synced one after the other; each leaves one file and the count drops
        // to 0.
        assertEquals(2, mSyncDir.list().length);
    }

    @Test
    public void refusedSyncShowsTheServiceMessageAndKeepsTheFamily() {
        HomeActivity home = next(logIn(USER, PASSWORD), HomeActivity.class);
        Family family = saveFamily("Ravi");
        // A changed stored password makes the service refuse the sync.
        prefs().edit().putString("password", "changed").commit();
        FamilyDetailsActivity details = details(family);

        click(view(details), R.id.button_sync);
        assertEquals("User id or password is wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(1, Families.get(details).getCount());
        assertTrue(details.getFileStreamPath(family.getId() + ".jpg").exists());
        // After the refusal the screen stays, and the family, its photo and the sync folder are
        // unchanged.
        assertEquals(0, mSyncDir.list().length);

        // A refused Sync all leaves nothing that breaks a later single sync.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(home).clickMenuItem(R.id.action_sync_all);
        idle();
        // The refused Sync all shows exactly one toast, not one per family.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("User id or password is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Families.get(home).getCount());
        prefs().edit().putString("password", PASSWORD).commit();
        details = details(family);
        click(view(details), R.id.button_sync);
        next(details, HomeActivity.class);
        // Once the password is restored, a single sync of the same family succeeds.
        assertEquals(1, mSyncDir.list().length);
    }

    @Test
    public void tappingAMemberRowShowsThatMembersDetails() {
        next(logIn(USER, PASSWORD), HomeActivity.class);
        FamilyDetailsActivity details = details(saveFamily("Ravi"));

        ((TableLayout)details.findViewById(R.id.table_family_details)).getChildAt(1).performClick();
        MemberDetailsActivity member = next(details, MemberDetailsActivity.class);
        assertEquals("Lakshmi", text(view(member), R.id.text_first_name));
        // saveFamily gives Lakshmi relation 2 and gender 2, shown as Wife and Female; education 2
        // shows as Primary.
        assertEquals("Wife", text(view(member), R.id.text_relation));
        assertEquals("Primary", text(view(member), R.id.text_education));
        assertEquals("Female", text(view(member), R.id.text_gender));
        // The nominee flag is never set, so it shows No.
        assertEquals("No", text(view(member), R.id.text_nominee));
    }

    private static FamilyDetailsActivity details(Family family) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyDetailsActivity.class);
        // The id is passed as a string, with read_only 1 as Home does.
        intent.putExtra("family_id", family.getId().toString());
        intent.putExtra("read_only", 1);
        return start(FamilyDetailsActivity.class, intent);
    }

    /** Saves a valid family of two with its photo, as the entry screens leave it. */
    private static Family saveFamily(String head) {
        Context context = RuntimeEnvironment.getApplication();
        // Family.getNew supplies the new family and its id, which names the photo.
        Family family = Family.getNew(context);
        family.setPincode("695501");
        family.setReligion(ListTypes.get(context, "Religions").getListType(1));
        family.setCommunity(ListTypes.get(context, "Communities").getListType(1));
        family.setComNone(true);
        family.addMember(member(context, head, 1, 1));
        family.addMember(member(context, "Lakshmi", 2, 2));
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo is stored under "<id>.jpg", the same name the camera path uses.
        new FileHandler(context).saveBitmap(photo, family.getId() + ".jpg");
        family.setPhotoName(family.getId() + ".jpg");
        // Adding the family to Families puts it in Home's list.
        Families.get(context).addFamily(family);
        return family;
    }

    private static Member member(Context context, String name, int relation, int gender) {
        // Each member is 40, with education 2 and the given relation and gender ids.
        Member member = Member.getNew(context);
        member.setFirstName(name);
        member.setAge("40");
        member.setRelation(ListTypes.get(context, "Relations").getListType(relation));
        member.setEducation(ListTypes.get(context, "Educations").getListType(2));
        member.setGender(gender);
        return member;
    }
}
