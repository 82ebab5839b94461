package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.norsavio.baselib.api.LocalServer;
import cc.norsavio.dblib.dao.DaoManager;
import cn.zallevan.mobile.word.AppTestBase;
import cn.zallevan.mobile.word.R;
import stubs.api.ApiServer;

/**
 * The screens the Home tab's entries open: template search, template lists and AI PPT.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateEntriesTest extends AppTestBase {
    private ApiServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(LocalServer.PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsShowTheCategorysTemplatesAndOpenOne() throws Exception {
        SearchTemplateListsActivity activity = Robolectric.buildActivity(SearchTemplateListsActivity.class,
                new Intent(ctx, SearchTemplateListsActivity.class).putExtra("categoryId", 2)).setup().get();
        assertTrue(waitFor(() -> activity.templates.size() == 2));
        assertEquals(2001, activity.templates.get(0).getId());
        assertEquals(2002, activity.templates.get(1).getId());
        activity.templateList.measure(1080, 1920);
        activity.templateList.layout(0, 0, 1080, 1920);
        View item = activity.templateList.getLayoutManager().findViewByPosition(1);
        assertEquals("房屋租赁合同", ((TextView) item.findViewById(R.id.tvTemplateTitle)).getText().toString());
        item.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(getClass().getPackage().getName() + ".TemplateDetailsActivity", intent.getComponent().getClassName());
        assertEquals(2002, intent.getIntExtra("id", 0));
    }

    @Test
    public void searchShowsCategoriesAndSearchesByKeyword() throws Exception {
        SearchTemplateActivity activity = Robolectric.buildActivity(SearchTemplateActivity.class).setup().get();
        assertTrue("3 categories with their tags", waitFor(() -> activity.categoryLayout.getChildCount() == 6));
        TextView tag = (TextView) ((ViewGroup) activity.categoryLayout.getChildAt(3)).getChildAt(0);
        assertEquals("简历", tag.getText().toString());
        tag.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchTemplateListsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("categoryId", 0));
        assertEquals(201, intent.getIntExtra("categoryItemId", 0));

        activity.searchView.searchEdit.setText("汇报");
        activity.findViewById(R.id.tvSearch).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("汇报", intent.getStringExtra("keyWord"));
        assertEquals(View.VISIBLE, activity.historyLayout.getVisibility());
        assertEquals("汇报", ((TextView) activity.historyFlow.getChildAt(0)).getText().toString());
    }

    @Test
    public void aiSlideMakesAnOutlineDocAndOpensGenerate() throws Exception {
        AiSlideActivity activity = Robolectric.buildActivity(AiSlideActivity.class).setup().get();
        activity.findViewById(R.id.llAiGenerate).performClick();
        assertNull("no topic, nothing opens", shadowOf(activity).getNextStartedActivity());
        activity.themeEdit.setText("年度工作总结");
        activity.findViewById(R.id.llAiGenerate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(getClass().getPackage().getName() + ".GenerateActivity", intent.getComponent().getClassName());
        assertEquals("年度工作总结", intent.getStringExtra("desc"));
        assertEquals(7, DaoManager.getInstance(ctx).getDoc(intent.getLongExtra("docId", 0)).getType());
    }
}
