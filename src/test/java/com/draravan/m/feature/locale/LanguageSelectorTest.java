/*
 * Tests LanguageSelector: fetching a new list from a local Backend when switching languages, index
 * rules over a fixed list, the callback's answer for switches that change nothing, and
 * LocaleHelper applying the picked locale to open activities and re-applying the inflated text of
 * the app's TextView. The selector lives on App's appConfig, so each test sets it first. The
 * switch test points the network host at the backend through the default preferences.
 */
package com.draravan.m.feature.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.common.util.JsonUtil;
import com.app.common.util.PrefsUtils;
import com.draravan.m.common.App;
import com.draravan.m.feature.locale.lang.LocaleHelper;
import com.draravan.m.feature.locale.lang.widget.TextView;
import com.draravan.m.network.NetworkEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectorTest {
    /**
     * Fixed list with indices 0 en, 1 jp, 2 es and 3 es-MX.
     */
    private static final String LIST = "{\"list\":[{\"param\":\"en\"},{\"param\":\"jp\"},{\"param\":\"es\"},{\"param\":\"es-MX\"}]}";

    /** The list with the user's pick at index i. */
    private static LanguageSelector selector(int i) {
        // substring(1) drops LIST's opening brace so selectIndex can be spliced in front. For
        // example, i = 3 gives {"selectIndex":3,"list":[...]}, which JsonUtil turns into a
        // selector.
        return JsonUtil.fromJson("{\"selectIndex\":" + i + "," + LIST.substring(1), LanguageSelector.class);
    }

    @Test
    public void switchFetchesTheNewListKeepsThePickAndCachesIt() throws Exception {
        Backend backend = Backend.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(NetworkEnvironment.KEY_HOST, NetworkEnvironment.HOST_CUSTOM)
                    .putString(NetworkEnvironment.KEY_CUSTOM_HOST, backend.url()).commit();
            // The served list puts jp first and en second, reversing the order of the stored
            // en-first selector.
            backend.answer(LanguageSelector.LANGUAGE_LIST_URL, "{\"status\":0,\"msg\":\"\",\"data\":{\"list\":[{\"param\":\"jp\"},{\"param\":\"en\"}]}}");
            App.getInstance().appConfig.setLanguageSelector(selector(0));
            List<Integer> results = new ArrayList<>();
            LanguageSelector.switchLanguageByCode("jp", r -> results.add(r));
            // The callback may arrive after a network round trip. This polls up to 250 times,
            // advancing 20 ms of looper time and sleeping 10 ms in each round.
            for (int i = 0; i < 250 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            // A switch that took effect answers 1, unlike the 0 the no-op test expects.
            assertEquals("[1]", results.toString());
            assertTrue(backend.requests().get(0).contains("_language=jp"));
            // jp sits at index 0 in the new list, so the pick follows the language rather than the
            // old index. The cached JSON under the class's canonical name must equal the in-memory
            // selector.
            assertEquals(0, App.getInstance().appConfig.getLanguageSelector().getSelectIndex());
            assertEquals(JsonUtil.toJson(App.getInstance().appConfig.getLanguageSelector()),
                    PrefsUtils.getString(LanguageSelector.class.getCanonicalName(), null));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void indexRules() {
        LanguageSelector s = selector(-1);
        // Index 4 is past the end, so the fallback "x" is returned. Matching is case-sensitive, so
        // "ES" is not found even though "es" is, and an empty code gives -1.
        assertEquals("x", s.getLanguageCode(4, "x"));
        assertEquals(-1, s.indexOfLanguage("ES"));
        assertEquals(-1, s.indexOfLanguage(""));
        RuntimeEnvironment.setQualifiers("ja-rJP");
        // With pick -1, the device locale decides. ja-JP maps to the jp entry at 1, es-MX matches
        // entry 3 exactly, and es-AR falls back to plain es at 2. de matches nothing, so the
        // passed default 7 is returned even though it is out of range.
        assertEquals(1, s.resolveSelectedIndex(0));
        RuntimeEnvironment.setQualifiers("es-rMX");
        assertEquals(3, s.resolveSelectedIndex(0));
        RuntimeEnvironment.setQualifiers("es-rAR");
        assertEquals(2, s.resolveSelectedIndex(0));
        RuntimeEnvironment.setQualifiers("de");
        assertEquals(7, s.resolveSelectedIndex(7));
    }

    @Test
    public void switchingToTheSameOrAnUnknownLanguageAnswersUnchangedOnce() {
        List<Integer> results = new ArrayList<>();
        App.getInstance().appConfig.setLanguageSelector(null);
        LanguageSelector.switchLanguageByCode("jp", r -> results.add(r));
        App.getInstance().appConfig.setLanguageSelector(selector(1));
        LanguageSelector.switchLanguageByCode("jp", r -> results.add(r));
        LanguageSelector.switchLanguageByCode("fr", r -> results.add(r));
        // A null selector, a switch to the current pick jp, and an unknown fr each answer 0
        // exactly once. They answer synchronously, since no looper is idled before the check.
        assertEquals("[0, 0, 0]", results.toString());
    }

    @Test
    public void localeChangeAppliesThePickedLanguageAndReappliesInflatedText() {
        // Created before the locale change, so the assertion shows already-open activities are
        // updated.
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "@string/app_name").build());
        view.setText("stale");
        App.getInstance().appConfig.setLanguageSelector(selector(3));
        LocaleHelper.Companion.getInstance().refreshLocale(RuntimeEnvironment.getApplication(), 3);
        assertEquals("es-MX", open.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        assertEquals("Draravan", view.getText().toString());

        // With no selector, the refresh still re-applies the inflated text.
        App.getInstance().appConfig.setLanguageSelector(null);
        view.setText("stale");
        LocaleHelper.Companion.getInstance().refreshLocale(RuntimeEnvironment.getApplication(), 3);
        assertEquals("Draravan", view.getText().toString());
    }
}
