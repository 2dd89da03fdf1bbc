/*
 * Robolectric tests that drive data entry end to end. Each test logs in, opens a new entry from
 * Home, fills the family form, feeds a photo through a faked camera result and adds members. It
 * then reviews the family and saves, deletes or reopens it. Screens share the family through
 * Family.getExisting() and the saved list through Families. Setting Families' static field to null
 * makes the next read come from the app's files, which stands for an app restart. The unqualified
 * helpers, such as logIn, next and click, are inherited from SurveyTestCase.
 */
package com.velvevio.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velvevio.tablet.controllers.DataEntryActivity;
import com.velvevio.tablet.controllers.FamilyDetailsActivity;
import com.velvevio.tablet.controllers.FamilyEntryFragment;
import com.velvevio.tablet.controllers.HomeActivity;
import com.velvevio.tablet.controllers.MemberDetailsActivity;
import com.velvevio.tablet.controllers.MemberEntryFragment;
import com.velvevio.tablet.controllers.ReviewFragment;
import com.velvevio.tablet.models.Families;
import com.velvevio.tablet.models.Family;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class DataEntryTest extends SurveyTestCase {

    @Test
    public void familyWithTwoMembersIsEnteredReviewedAndSaved() {
        // newEntry logs in again and opens a fresh entry from Home's add button.
        DataEntryActivity entry = newEntry();
        takePhoto(entry);
        FamilyDetailsActivity details = reviewedFamily(entry);
        TableLayout table = (TableLayout)details.findViewById(R.id.table_family_details);
        // The details table has one row per member and no header, so two members give 2 rows.
        assertEquals(2, table.getChildCount());
        // Opened from the review tab, the family is not saved yet, so the after-save section stays
        // hidden.
        assertEquals(View.GONE, details.findViewById(R.id.after_save_section).getVisibility());
        assertEquals("Kollam", text(view(details), R.id.text_district_name));
        assertEquals("Nemom", text(view(details), R.id.text_block_name));

        // A member's details leave the members form alone: Edit, then Add adds a third member.
        table.getChildAt(1).performClick();
        // Row 1 is the second member added, which is Lakshmi.
        assertEquals("Lakshmi", text(view(next(details, MemberDetailsActivity.class)), R.id.text_first_name));
        click(view(details), R.id.button_edit);
        // Edit finishes the details screen and returns to the entry activity, where the members
        // form is still open.
        assertTrue(details.isFinishing());
        addMember(fragment(entry, MemberEntryFragment.class).getView(), "Raju", "12", 3, R.id.radio_gender_male);
        // Family.getExisting() still holds the same family, so Raju is appended after the first
        // two members.
        assertEquals("[Ravi, Lakshmi, Raju]", Family.getExisting().getMembers().toString());
        shadowOf(fragment(entry, ReviewFragment.class).getListView()).performItemClick(0);
        // A click on the review list opens the details again, now with three members.
        details = next(entry, FamilyDetailsActivity.class);

        click(view(details), R.id.button_save);
        HomeActivity home = next(details, HomeActivity.class);
        // The title counts saved families: 0 after the first login, 1 after this save.
        assertEquals("CSC (1)", home.getSupportActionBar().getTitle());
        assertEquals("Ravi", headName(home, 0));
        // The typed "Others" panchayat and village are offered on the next entry.
        View next = fragment(newEntry(), FamilyEntryFragment.class).getView();
        // On a first entry, position 2 of the panchayat spinner is Others; after the save it holds
        // the typed name.
        assertEquals("Kovalam", ((Spinner)next.findViewById(R.id.spinner_panchayat)).getItemAtPosition(2).toString());
        assertEquals("Kovalam beach", ((Spinner)next.findViewById(R.id.spinner_village)).getItemAtPosition(2).toString());

        // After a restart the family is read back from the app's files.
        ReflectionHelpers.setStaticField(Families.class, "sFamilies", null);
        home = start(HomeActivity.class, null);
        assertEquals("CSC (1)", home.getSupportActionBar().getTitle());
        ListView list = (ListView)home.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        details = next(home, FamilyDetailsActivity.class);
        // Opened from Home, read_only is 1; opened from the review tab, it is 0 (see
        // reviewedFamily).
        assertEquals(1, details.getIntent().getIntExtra("read_only", 0));
        assertEquals(View.GONE, details.findViewById(R.id.before_save_section).getVisibility());
        assertEquals("Hindu", text(view(details), R.id.text_religion_name));
        // The typed panchayat name is read back from the files, not the Others entry.
        assertEquals("Kovalam", Family.getExisting().getPanchayat().getName());
        assertEquals("Nemom", text(view(details), R.id.text_block_name));
        assertEquals(3, ((TableLayout)details.findViewById(R.id.table_family_details)).getChildCount());
    }

    @Test
    public void familyFormRulesAndThePagerOpenOnlyWhatNextAllows() {
        DataEntryActivity entry = newEntry();
        // Before any Next, only the family tab exists.
        assertEquals(1, entry.getViewPager().getAdapter().getCount());
        View family = fragment(entry, FamilyEntryFragment.class).getView();
        // The members fragment has not been built, so the lookup returns null.
        assertNull(fragment(entry, MemberEntryFragment.class));

        click(family, R.id.button_next);
        // On an empty form, the pincode check fails first, and the pager stays on page 0.
        assertDialog("Please enter a valid 6 digits pincode.");
        assertEquals(0, entry.getViewPager().getCurrentItem());

        // "Others" panchayat shows its field and moves the village to "Others" too.
        select(family, R.id.spinner_panchayat, 2);
        assertEquals(View.VISIBLE, family.findViewById(R.id.text_panchayat).getVisibility());
        assertEquals("Others", ((Spinner)family.findViewById(R.id.spinner_village)).getSelectedItem().toString());
        assertEquals(View.VISIBLE, family.findViewById(R.id.text_village).getVisibility());
        click(family, R.id.button_next);
        assertDialog("Please enter panchayat/municipal name.");

        // Answering yes to the BPL card hides the ration/voter choice and shows the card number
        // field; answering no swaps them back.
        click(family, R.id.radio_bpl_card_yes);
        assertEquals(View.GONE, family.findViewById(R.id.radio_ration_voter_card).getVisibility());
        assertEquals(View.VISIBLE, family.findViewById(R.id.text_card_no).getVisibility());
        click(family, R.id.radio_bpl_card_no);
        assertEquals(View.VISIBLE, family.findViewById(R.id.radio_ration_voter_card).getVisibility());
        assertEquals(View.GONE, family.findViewById(R.id.text_card_no).getVisibility());

        click(family, R.id.checkbox_telephone);
        // None clears any facility already ticked, both on screen and in the Family model.
        click(family, R.id.checkbox_none);
        assertFalse(((CheckBox)family.findViewById(R.id.checkbox_telephone)).isChecked());
        assertFalse(Family.getExisting().isComPhone());
        click(family, R.id.checkbox_internet);
        // Ticking a facility clears None.
        assertFalse(((CheckBox)family.findViewById(R.id.checkbox_none)).isChecked());

        type(family, R.id.text_panchayat, "Kovalam");
        type(family, R.id.text_village, "Kovalam beach");
        fillFamily(family);
        click(family, R.id.button_next);
        // The photo is checked only after every other field is valid.
        assertDialog("Please take the family's photo.");
        assertEquals(0, entry.getViewPager().getCurrentItem());
        takePhoto(entry);
        click(family, R.id.button_next);
        assertEquals(1, entry.getViewPager().getCurrentItem());
        // Next both moves to page 1 and raises the page count from 1 to 2.
        assertEquals(2, entry.getViewPager().getAdapter().getCount());
        // The review tab would throw for a family with no member: it is not built yet.
        assertNull(fragment(entry, ReviewFragment.class));
        // Next on the members form stays disabled until at least one member exists.
        assertFalse(fragment(entry, MemberEntryFragment.class).getView()
                .findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void memberFormRules() {
        DataEntryActivity entry = newEntry();
        View family = fragment(entry, FamilyEntryFragment.class).getView();
        fillFamily(family);
        takePhoto(entry);
        click(family, R.id.button_next);
        View members = fragment(entry, MemberEntryFragment.class).getView();

        Spinner relation = (Spinner)members.findViewById(R.id.spinner_relation);
        // For the first member, the only relation on offer is Head.
        assertEquals(1, relation.getAdapter().getCount());
        assertEquals("Head", relation.getSelectedItem().toString());
        click(members, R.id.button_add_member);
        // On an empty member form, the first name is checked first.
        assertDialog("Please enter first name.");

        click(members, R.id.radio_nominate_for_digital_literacy_yes);
        addMember(members, "Ravi", "70", 0, R.id.radio_gender_male);
        // A nominee must be between 14 and 60, so age 70 is refused.
        assertDialog("Nominee's age should be between 14 and 60.");
        // Only the age is retyped; the other fields and the nominee choice are still filled from
        // the refused attempt.
        type(members, R.id.text_age, "45");
        click(members, R.id.button_add_member);
        assertDialog("Saved successfully.");

        click(members, R.id.radio_nominate_for_digital_literacy_yes);
        addMember(members, "Lakshmi", "40", 1, R.id.radio_gender_female);
        // A second nominee is refused while the first one is still in the family.
        assertDialog("One family member is already nominated.");
        click(members, R.id.radio_nominate_for_digital_literacy_no);
        click(members, R.id.button_add_member);
        assertDialog("Saved successfully.");

        TableLayout table = (TableLayout)members.findViewById(R.id.table_member_details);
        // The member table has a header row plus one row per member: 1 + 2 = 3.
        assertEquals(3, table.getChildCount());
        // Button 1 in a row removes that member, and it is disabled on the head's row.
        assertFalse(cellButton(table, 1, 1).isEnabled());

        // Turning the tablet builds the screen again: the members and Next come back with it.
        ActivityController<DataEntryActivity> controller = ReflectionHelpers.getField(shadowOf(entry), "controller");
        // recreate destroys and rebuilds the activity and its fragments, as a rotation does.
        entry = controller.recreate().get();
        idle();
        members = fragment(entry, MemberEntryFragment.class).getView();
        relation = (Spinner)members.findViewById(R.id.spinner_relation);
        table = (TableLayout)members.findViewById(R.id.table_member_details);
        assertEquals(3, table.getChildCount());
        // Next is enabled again because the family already has members.
        assertTrue(members.findViewById(R.id.button_next).isEnabled());

        // Edit fills the form; Update saves it in place.
        cellButton(table, 2, 0).performClick();
        assertEquals("Lakshmi", text(members, R.id.text_first_name));
        assertEquals("Wife", relation.getSelectedItem().toString());
        type(members, R.id.text_first_name, "Laxmi");
        click(members, R.id.button_update_member);
        assertDialog("Saved successfully.");
        // Table row 2 is list index 1, because row 0 is the header.
        assertEquals("Laxmi", Family.getExisting().getMembers().get(1).getFirstName());
        assertEquals(3, table.getChildCount());

        cellButton(table, 2, 1).performClick();
        // Removing a member asks for confirmation. After Ok, one member remains and the table
        // drops from 3 rows to 2.
        pressOk();
        assertEquals(1, Family.getExisting().getMembers().size());
        assertEquals(2, table.getChildCount());

        click(members, R.id.button_back);
        // Back on the members form returns the pager to the family tab.
        assertEquals(0, entry.getViewPager().getCurrentItem());
    }

    @Test
    public void photoFromTheCameraIsStoredUnderTheFamilyIdSentScaledAndDeletedWithTheEntry() throws Exception {
        DataEntryActivity entry = newEntry();
        String photoName = takePhoto(entry);
        File photo = entry.getFileStreamPath(photoName);
        // The photo file is named after the family id, for example "<id>.jpg".
        assertEquals(Family.getExisting().getId() + ".jpg", photoName);
        assertEquals(photoName, Family.getExisting().getPhotoName());
        assertTrue(photo.exists());
        // toJSON(true) carries the photo as Base64 text, which is decoded here back into JPEG
        // bytes.
        byte[] jpeg = Base64.decode(Family.getExisting().toJSON(true).getString("photo"), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A 640 by 480 camera picture is sent as 160 by 200, so the size does not follow the
        // source picture's shape.
        assertEquals(160, sent.getWidth());
        assertEquals(200, sent.getHeight());

        FamilyDetailsActivity details = reviewedFamily(entry);
        click(view(details), R.id.button_delete);
        pressOk();
        HomeActivity home = next(details, HomeActivity.class);
        // Deleting the family also deletes its photo file.
        assertFalse(photo.exists());
        assertEquals(0, Families.get(details).getCount());
        // The next entry starts again on the family tab alone.
        click(home.findViewById(android.R.id.content), R.id.button_add_new_record);
        // A new entry starts again with a single page, so the current tab does not carry over from
        // the deleted entry.
        assertEquals(1, next(home, DataEntryActivity.class).getViewPager().getAdapter().getCount());
    }

    /** Starts the camera from the family form and hands back a picture; returns the photo name. */
    static String takePhoto(DataEntryActivity entry) {
        // The photo button starts the camera for a result; Robolectric records that intent instead
        // of launching it.
        click(fragment(entry, FamilyEntryFragment.class).getView(), R.id.button_photo);
        Intent camera = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 640 by 480 solid red bitmap stands in for the camera picture.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The bitmap comes back under the "data" extra of a RESULT_OK result, the way the camera
        // returns a small picture.
        shadowOf(entry).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        idle();
        return Family.getExisting().getPhotoName();
    }

    /**
     * Each call logs in again with the shared USER and PASSWORD.
     */
    private DataEntryActivity newEntry() {
        HomeActivity home = next(logIn(USER, PASSWORD), HomeActivity.class);
        click(home.findViewById(android.R.id.content), R.id.button_add_new_record);
        return next(home, DataEntryActivity.class);
    }

    /** Enters a family of two from Home up to its details, opened from the review tab. */
    private FamilyDetailsActivity reviewedFamily(DataEntryActivity entry) {
        View family = fragment(entry, FamilyEntryFragment.class).getView();
        // Position 1 is the district and block the first test expects: Kollam and Nemom.
        select(family, R.id.spinner_district, 1);
        select(family, R.id.spinner_block, 1);
        select(family, R.id.spinner_panchayat, 2);
        type(family, R.id.text_panchayat, "Kovalam");
        type(family, R.id.text_village, "Kovalam beach");
        fillFamily(family);
        // No takePhoto happens here, so the caller must have taken the photo first or Next is
        // refused.
        click(family, R.id.button_next);

        View members = fragment(entry, MemberEntryFragment.class).getView();
        addMember(members, "Ravi", "45", 0, R.id.radio_gender_male);
        addMember(members, "Lakshmi", "40", 1, R.id.radio_gender_female);
        click(members, R.id.button_next);
        // Page 2 is the review tab, which opens once the family has members.
        assertEquals(2, entry.getViewPager().getCurrentItem());

        ListView review = fragment(entry, ReviewFragment.class).getListView();
        assertEquals("Ravi", ((TextView)review.getChildAt(0).findViewById(R.id.head_name)).getText().toString());
        shadowOf(review).performItemClick(0);
        FamilyDetailsActivity details = next(entry, FamilyDetailsActivity.class);
        // The default is 1, so a missing extra would fail this check.
        assertEquals(0, details.getIntent().getIntExtra("read_only", 1));
        return details;
    }

    /**
     * Fills the fewest fields the family form needs besides the photo; None satisfies the
     * facilities question.
     */
    private static void fillFamily(View family) {
        type(family, R.id.text_pincode, "695501");
        select(family, R.id.spinner_religion, 1);
        select(family, R.id.spinner_community, 1);
        click(family, R.id.checkbox_none);
    }

    /**
     * Education is always position 2. The caller picks the relation and gender, then presses Add.
     */
    private static void addMember(View members, String name, String age, int relation, int gender) {
        type(members, R.id.text_first_name, name);
        type(members, R.id.text_age, age);
        select(members, R.id.spinner_relation, relation);
        select(members, R.id.spinner_education, 2);
        click(members, gender);
        click(members, R.id.button_add_member);
    }

    private static void select(View root, int id, int position) {
        ((Spinner)root.findViewById(id)).setSelection(position);
        idle();
    }

    private static View cellButton(TableLayout table, int row, int button) {
        // Child 1 of a row is the cell that holds its buttons: 0 edits and 1 removes.
        ViewGroup cell = (ViewGroup)((ViewGroup)table.getChildAt(row)).getChildAt(1);
        return cell.getChildAt(button);
    }

    private static void assertDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Each checked dialog is closed, so the next "latest" dialog is a new one.
        pressOk();
    }

    /** Presses Ok (or the confirm's Ok) on the dialog that shows last. */
    private static void pressOk() {
        // Presses the positive button of the most recently shown dialog, then idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
