/*
 * Checks that getSizeExpressionString covers each known [name] code with an ImageSpan over the
 * code's own characters, leaving other text and unknown codes as they are. It then attaches
 * WxFaceFragment to the frg_wxwrite layout and checks that its pager splits the faces into grids
 * of 20, that a picked face inserts its code at the cursor of the EditText named in the fragment's
 * arguments, and that the grid's last key deletes a whole code in one press.
 */
package com.lorrazo.chatface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zalbefen.hkhd.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emoji codes in text become images, and the faces picked in the panel become codes. */
@RunWith(RobolectricTestRunner.class)
public class FaceConversionUtilTest {

    @Test
    public void codesInTextBecomeImages() {
        SpannableString s = new FaceConversionUtil().getSizeExpressionString(RuntimeEnvironment.getApplication(),
                "好[呵呵]再[没有这个]见[手枪]", 30);
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        // Only [呵呵] and [手枪] match faces; [没有这个] stays plain text.
        assertEquals(2, spans.length);
        assertEquals(1, s.getSpanStart(spans[0]));
        // The span runs from 1 to 5, exclusive: after 好 at 0 it covers the four characters of
        // [呵呵].
        assertEquals(5, s.getSpanEnd(spans[0]));
        // getCreatedFromResId tells which drawable resource the span's image was made from.
        assertEquals(R.drawable.em_001, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
        // the last name pairs with the last image, past the missing em_088
        assertEquals(R.drawable.em_140, shadowOf(spans[1].getDrawable()).getCreatedFromResId());
        // The spans only decorate the text; its characters still spell the codes.
        assertEquals("好[呵呵]再[没有这个]见[手枪]", s.toString());
    }

    @Test
    public void facesPickedInThePanelBecomeCodesAndTheDeleteKeyTakesAWholeCode() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        act.setContentView(R.layout.frg_wxwrite);
        act.findViewById(R.id.face_ly).setVisibility(View.VISIBLE);
        WxFaceFragment face = new WxFaceFragment();
        Bundle args = new Bundle();
        // The name argument is the id name of the EditText that receives the codes, et_content
        // here.
        args.putString("name", "et_content");
        face.setArguments(args);
        // commitNow attaches the fragment at once; idling the main looper for 100 ms lets posted
        // work run so the pager has built its children.
        act.getSupportFragmentManager().beginTransaction().add(R.id.chatface, face).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewPager pager = (ViewPager) face.getView().findViewById(R.id.pager);
        // 139 faces, 20 a page, between two blank pages
        assertEquals(7 + 2, pager.getAdapter().getCount());
        // The pager opens on item 1, the first real page after the leading blank.
        assertEquals(1, pager.getCurrentItem());
        GridView page = null;
        for (int i = 0; i < pager.getChildCount() && page == null; i++)
            if (pager.getChildAt(i) instanceof GridView)
                page = (GridView) pager.getChildAt(i);
        // 21 items: the page's 20 faces and the delete key at position 20.
        assertEquals(21, page.getAdapter().getCount());

        EditText et = (EditText) act.findViewById(R.id.et_content);
        et.setText("ok");
        et.setSelection(2);
        // With the cursor at 2, the end of "ok", the face at position 1 appends its code there.
        page.performItemClick(page.getAdapter().getView(1, null, page), 1, 1);
        assertEquals("ok[不要这样]", et.getText().toString());
        assertEquals(1, ((Spanned) et.getText()).getSpans(0, et.length(), ImageSpan.class).length);
        View del = page.getAdapter().getView(20, null, page);
        page.performItemClick(del, 20, 20);
        assertEquals("ok", et.getText().toString());
        // The first press removed all six characters of [不要这样]; with no code left, this press
        // removes one plain character.
        page.performItemClick(del, 20, 20);
        assertEquals("o", et.getText().toString());
    }
}
