/*
 * Robolectric tests that drive the Recipes tab of MainActivity through the app's own screens
 * against a BackendServer started for each test, then check both the views and the LitePal rows
 * that result. Every test starts from the @Before flow: a new process, the server, a random
 * ANDROID_ID so the device has its own gem balance, onboarding clicked through, and a relaunch
 * onto the Recipes tab. Tests that need gems first register a gem-pack order through HttpUtils.
 * generatePlan then walks the three-step wizard, and waitForPlan polls until four recipe rows and
 * the Regenerate button are shown. The private helpers find the shown fragment, tap RecyclerView
 * rows, follow activity starts and poll conditions while AppHost.idle lets queued work run.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.RecipesAdapter;
import com.l231116.aicalorie.callback.InsGoogleOrderCallback;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.db.DietaryDescLite;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.db.RecipesLite;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.RecipesFragment;
import com.l231116.aicalorie.ui.subs.SubsNewActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Meal plans and recipes as a returning user meets them on the Recipes tab, against the backend
 * stand-in. A new device has no gems; where a test needs them, the store delivers a gem pack the
 * way BillingUtil registers a purchase with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MealPlanTest {

    /**
     * Application context used for string resources, the content resolver that holds ANDROID_ID,
     * and SPUtils lookups.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    private MainActivity mMain;
    /**
     * The visible RecipesFragment found after the tab switch; tab(), recipeRow() and the
     * child-fragment dialog lookups all read from its view.
     */
    private RecipesFragment mRecipes;

    /**
     * Runs before each test and leaves the device as a returning user with no gems, looking at the
     * Recipes tab.
     */
    @Before
    public void returningUserOnRecipesTab() throws Exception {
        AppHost.newProcess();
        BackendServer.start();
        // a new device: its own phoneId, so its own gems
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID,
                UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        // onboarding with the answers each page starts with, then the app is opened again
        GuideActivity guide = (GuideActivity) AppHost.startFromLauncher(300, 60000);
        // Five Next clicks bring the guide to the page that holds mSomewhatActiveLayout, which is
        // then clicked on that page.
        for (int i = 0; i < 5; i++) {
            AppHost.click(guide.findViewById(R.id.mBtnNext));
        }
        AppHost.click(shownPage(guide).requireView().findViewById(R.id.mSomewhatActiveLayout));
        // The remaining pages take four more Next clicks, with an idle after each so the page
        // change is applied before the next click.
        for (int i = 0; i < 4; i++) {
            AppHost.click(guide.findViewById(R.id.mBtnNext));
            AppHost.idle(100);
        }
        // Follows whatever onboarding starts after its last page, so that it runs to completion
        // before the process is reset.
        AppHost.followStarts(guide, 300, 30000);
        // A second process reset followed by a launcher start means MainActivity comes up from
        // stored state, not straight from the guide.
        AppHost.newProcess();
        mMain = (MainActivity) AppHost.startFromLauncher(300, 60000);
        AppHost.click(mMain.findViewById(R.id.mRbTabRecipes));
        // shown() throws unless a non-hidden RecipesFragment exists, so a tab switch that failed
        // stops setup right here.
        mRecipes = (RecipesFragment) shown(mMain, RecipesFragment.class);
    }

    /**
     * Resets the process after each test, as setup does before the first launch.
     */
    @After
    public void endProcess() throws Exception {
        AppHost.newProcess();
    }

    /**
     * subsrecipes jobs 8, 9 and the gem rule (§7): the wizard's steps, its saved choices, and no
     * plan without gems.
     */
    @Test
    public void wizardSavesChoicesAndWithoutGemsThePlanIsRefused() throws Exception {
        // The tab's generate button starts the wizard; next(mMain) hands back the activity that
        // MainActivity started.
        AppHost.click(tab(R.id.mBtnGenerateRecipes));
        GenerateRecipesActivity wizard = (GenerateRecipesActivity) next(mMain);
        // mNextLayout belongs to the activity, not to a page, so this one reference is checked
        // across all three steps.
        View nextLayout = wizard.findViewById(R.id.mNextLayout);

        // step 0, diets: Next only while one is chosen
        ChooseDietFragment diets = (ChooseDietFragment) shownPage(wizard);
        assertEquals(View.GONE, nextLayout.getVisibility());
        RecyclerView dietGrid = diets.requireView().findViewById(R.id.mRvDiet);
        // Tapping row 5 twice shows that Next is visible only while at least one diet is selected;
        // the third tap leaves it selected.
        tapRow(dietGrid, 5);
        assertEquals(View.VISIBLE, nextLayout.getVisibility());
        tapRow(dietGrid, 5);
        assertEquals(View.GONE, nextLayout.getVisibility());
        tapRow(dietGrid, 5); // Pescatarian
        // The grid's last row opens the AddCustomize dialog; addCustom asserts the dialog is open
        // before it types into it.
        tapRow(dietGrid, dietGrid.getAdapter().getItemCount() - 1);
        addCustom(diets, "Mediterranean");
        assertEquals(10, dietGrid.getAdapter().getItemCount());

        // step 1, dislikes: Next hidden again until one is chosen; back keeps step 0's choices
        AppHost.click(wizard.findViewById(R.id.mBtnNext));
        assertTrue(shownPage(wizard) instanceof DislikeFoodFragment);
        assertEquals(View.GONE, nextLayout.getVisibility());
        // Back returns to the same ChooseDietFragment instance, which is why assertEquals against
        // diets holds and its selection survives.
        AppHost.click(wizard.findViewById(R.id.mImageBack));
        assertEquals(diets, shownPage(wizard));
        assertEquals(View.VISIBLE, nextLayout.getVisibility());
        // obtainSelected lists the picked diet before the custom one, in the order they were
        // added.
        assertEquals(List.of("Pescatarian", "Mediterranean"), titles(diets.obtainSelected()));
        AppHost.click(wizard.findViewById(R.id.mBtnNext));
        DislikeFoodFragment dislikes = (DislikeFoodFragment) shownPage(wizard);
        RecyclerView foods = dislikes.requireView().findViewById(R.id.mRvDislikeFood);
        tapRow(foods, 0); // None
        assertEquals(View.VISIBLE, nextLayout.getVisibility());
        tapRow(foods, 9); // Fish replaces None
        // The dislike page opens its custom dialog through mAddCustomizeLayout rather than through
        // a last grid row.
        AppHost.click(dislikes.requireView().findViewById(R.id.mAddCustomizeLayout));
        addCustom(dislikes, "Bitter");
        // " Fish" keeps its leading space as stored in mTitle; the database check below trims
        // titles before comparing.
        assertEquals(List.of(" Fish", "Bitter"), titles(dislikes.obtainSelected()));

        // step 2, cuisines: none needed; the button now generates
        AppHost.click(wizard.findViewById(R.id.mBtnNext));
        PickCuisinesFragment cuisines = (PickCuisinesFragment) shownPage(wizard);
        // The same mBtnNext view is relabelled on the last step instead of being swapped for
        // another button.
        Button generate = wizard.findViewById(R.id.mBtnNext);
        assertEquals(View.VISIBLE, nextLayout.getVisibility());
        assertEquals(mApp.getString(R.string.GenerateMyRecipe), generate.getText().toString());
        RecyclerView cuisineGrid = cuisines.requireView().findViewById(R.id.mRvPickCuisines);
        tapRow(cuisineGrid, 1); // Japanese
        // As on the diet step, the last cuisine row opens the custom dialog used by addCustom.
        tapRow(cuisineGrid, cuisineGrid.getAdapter().getItemCount() - 1);
        addCustom(cuisines, "Korean");
        AppHost.click(generate);
        // peekNextStartedActivity reads the intent the click started without launching the
        // activity, so its PAGE_TYPE extra can be checked first.
        Intent prepping = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(PreppingDietActivity.class.getName(), prepping.getComponent().getClassName());
        assertEquals(1, prepping.getIntExtra("PAGE_TYPE", 0));

        // the choices are stored, the custom ones among them
        Set<String> stored = new HashSet<>();
        // Builds flag:type:title keys from the selected rows; trimming makes the stored " Fish"
        // match "Fish".
        for (ChooseDietLite row : LitePal.findAll(ChooseDietLite.class)) {
            if (row.mSelected) {
                stored.add(row.mFlag + ":" + row.mType + ":" + row.mTitle.trim());
            }
        }
        // The listed picks carry type 0 and the custom ones type 1; "None" is missing because
        // picking Fish deselected it.
        assertEquals(Set.of("10:0:Pescatarian", "10:1:Mediterranean", "20:0:Fish", "21:1:Bitter",
                "11:0:Japanese", "11:1:Korean"), stored);
        // The wizard ends itself once PreppingDietActivity is started.
        assertTrue(wizard.isFinishing());

        // the plan asks the server; a device without gems gets 303: the gem page, nothing made
        Activity paywall = next(mMain);
        assertTrue("front is " + paywall, paywall instanceof SubsNewActivity);
        assertEquals(2, paywall.getIntent().getIntExtra("PAGE_TYPE", 0));
        // The idle gives any late response time to arrive before the empty tables are checked.
        AppHost.idle(1500);
        assertTrue(LitePal.findAll(RecipesLite.class).isEmpty());
        assertTrue(LitePal.findAll(DietaryDescLite.class).isEmpty());
        // With no plan the intro stays shown, the recipe list has no rows and the gem count still
        // reads "0".
        assertEquals(View.VISIBLE, tab(R.id.mGenerateRecipesLayout).getVisibility());
        assertEquals(0, ((RecyclerView) tab(R.id.mRvRecipes)).getChildCount());
        assertEquals("0", text(tab(R.id.mTvGem)));
    }

    /**
     * The plan streams into the tab, each meal's details follow with its own progress.
     */
    @Test
    public void planStreamsIntoTheTabAndEachRecipeGetsItsDetails() throws Exception {
        // A 600-gem pack is registered before generating, since a plan is refused without gems.
        storeDeliversGems("aicalorie_goods_gem600");
        // One flag per meal, ORed across every poll, so a progress bar seen at any single poll
        // counts even if it is gone later.
        boolean[] progressSeen = new boolean[4];
        generatePlan(() -> {
            RecyclerView list = (RecyclerView) tab(R.id.mRvRecipes);
            // Bounded by both the laid-out child count and 4, because rows appear one at a time
            // while the plan streams in.
            for (int meal = 0; meal < list.getChildCount() && meal < 4; meal++) {
                ProgressBar bar = list.getChildAt(meal).findViewById(R.id.mProgressBar);
                progressSeen[meal] |= bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0;
            }
        });

        // Rows come back in insertion order, so index 0 to 3 map to mType 0 to 3 and all share one
        // mOutlineId.
        List<RecipesLite> plan = LitePal.findAll(RecipesLite.class);
        assertEquals(4, plan.size());
        int total = 0;
        for (int meal = 0; meal < 4; meal++) {
            RecipesLite recipe = plan.get(meal);
            assertEquals(meal, recipe.mType);
            assertEquals(plan.get(0).mOutlineId, recipe.mOutlineId);
            View row = recipeRow(meal);
            assertEquals(recipe.mTypeStr, text(row.findViewById(R.id.mTvCatering)));
            assertEquals(recipe.mMealName, text(row.findViewById(R.id.mTvDietName)));
            assertEquals(recipe.mCalories, text(row.findViewById(R.id.mTvDietCalories)));
            // Once a meal's details are in, its progress bar is hidden again.
            assertEquals(View.GONE, row.findViewById(R.id.mProgressBar).getVisibility());
            assertTrue("progress shown while meal " + meal + " generated", progressSeen[meal]);
            // Strips every non-digit before parsing, so a calories text such as "350 Cal" adds 350
            // to the total.
            total += Integer.parseInt(recipe.mCalories.replaceAll("\\D", ""));
            DietaryDescLite desc = descOf(recipe);
            // The description's mMealType counts from 1 while the recipe's mType counts from 0, so
            // breakfast is 0 on one and 1 on the other.
            assertEquals(meal + 1, desc.mMealType);
            assertEquals(recipe.mMealName, desc.mMealName);
            assertFalse(desc.mIngredients.isEmpty());
            assertFalse(desc.mRecipeSteps.isEmpty());
            assertTrue(desc.mNutrients, desc.mNutrients.contains("Protein"));
        }
        assertEquals(List.of("Breakfast", "Lunch", "Dinner", "Snacks"),
                List.of(plan.get(0).mTypeStr, plan.get(1).mTypeStr, plan.get(2).mTypeStr, plan.get(3).mTypeStr));
        // The tab's total is the sum of the four meals followed by a space and the Cal string.
        assertEquals(total + " " + mApp.getString(R.string.Cal), text(tab(R.id.mTvDietCalories)));
        assertEquals(4, LitePal.findAll(DietaryDescLite.class).size());
        // the chosen likes and dislikes as chips; the generate intro gives way to the plan
        assertEquals("Pescatarian", text(((RecyclerView) tab(R.id.mRvChooseDiet)).getChildAt(0).findViewById(R.id.mTvContent)).trim());
        // The dislike chip reads "None" because generatePlan taps row 0 on the dislike step.
        assertEquals("None", text(((RecyclerView) tab(R.id.mRvDislikeDiet)).getChildAt(0).findViewById(R.id.mTvContent)).trim());
        assertEquals(View.GONE, tab(R.id.mGenerateRecipesLayout).getVisibility());
        assertEquals(View.VISIBLE, tab(R.id.mTvHistory).getVisibility());
        // the plan cost 100 of the 600 gems
        waitUntil("the gem count is refreshed", () -> text(tab(R.id.mTvGem)).equals("500"), 5000);
    }

    /** A recipe's detail page, and its meal added to the diary. */
    @Test
    public void recipeOpensItsDetailAndAddsItToTheDiary() throws Exception {
        // Each test that makes a plan buys its own gems, since every setup starts a new device
        // with none.
        storeDeliversGems("aicalorie_goods_gem600");
        generatePlan(null);
        // Index 1 is the lunch row, going by the type order checked in the streaming test.
        RecipesLite lunch = LitePal.findAll(RecipesLite.class).get(1);
        DietaryDescLite desc = descOf(lunch);

        AppHost.click(recipeRow(1));
        Activity page = next(mMain);
        assertTrue("front is " + page, page instanceof DietaryDescActivity);
        assertEquals(mApp.getString(R.string.Lunch), text(page.findViewById(R.id.mTvMealType)));
        assertEquals(lunch.mMealName, text(page.findViewById(R.id.mTvMealName)));
        assertEquals(desc.mIngredients.size(), ((RecyclerView) page.findViewById(R.id.mRvIngredients)).getAdapter().getItemCount());
        assertEquals(desc.mRecipeSteps.size(), ((RecyclerView) page.findViewById(R.id.mRvRecipeSteps)).getAdapter().getItemCount());
        assertEquals(mApp.getString(R.string.TotalProtein), text(page.findViewById(R.id.mTvNutrient2)));
        String protein = text(page.findViewById(R.id.mTvTotalAmount2));
        // The nutrients field is matched as the text "Protein":"<value>", so the page must show
        // the stored protein value unchanged.
        assertTrue(desc.mNutrients, desc.mNutrients.contains("\"Protein\":\"" + protein + "\""));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mBtnAddToDiary).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mBtnTryAgain).getVisibility());

        // Adding to the diary finishes the page and writes one NutrientLite; onlyEntry checks that
        // it is the only one and is dated today.
        AppHost.click(page.findViewById(R.id.mBtnAddToDiary));
        assertTrue(page.isFinishing());
        NutrientLite entry = onlyEntry();
        assertEquals(lunch.mMealName, entry.mSource);
        // mDiningWith follows the one-based meal type: 2 here for lunch, 1 for breakfast and 3 for
        // dinner in the other tests.
        assertEquals(2, entry.mDiningWith);
        // The Add2Diary dialog is looked up in the RecipesFragment's child manager after an idle,
        // once the finished page has returned.
        AppHost.idle(400);
        assertNotNull("Add2DiaryDialog", mRecipes.getChildFragmentManager().findFragmentByTag("Add2Diary"));

        // the Diary lists it under lunch
        AppHost.click(mMain.findViewById(R.id.mRbTabDiary));
        DiaryFragment diary = (DiaryFragment) shown(mMain, DiaryFragment.class);
        RecyclerView lunchList = diary.requireView().findViewById(R.id.mRvLunch);
        // The idle lets the Diary fragment fill its lunch list before the count is read.
        AppHost.idle(300);
        assertEquals(1, lunchList.getAdapter().getItemCount());
        assertEquals(lunch.mMealName, text(lunchList.getChildAt(0).findViewById(R.id.mTvTitle)));
    }

    /** The 'more' popup regenerates one meal (a page open on another meal stays put) or adds it. */
    @Test
    public void moreRegeneratesOneMealOrAddsItToTheDiary() throws Exception {
        storeDeliversGems("aicalorie_goods_gem600");
        generatePlan(null);
        List<RecipesLite> plan = LitePal.findAll(RecipesLite.class);
        String oldDinner = plan.get(2).mMealName;
        // Waiting for 500 first means the later 480 reflects only the one regenerated meal.
        waitUntil("the gem count is refreshed", () -> text(tab(R.id.mTvGem)).equals("500"), 5000);

        // the user makes dinner again and at once opens the snack, before the new dinner is in
        AppHost.click(recipeRow(2).findViewById(R.id.mImageMore));
        // performClick is called directly, not through AppHost.click, so dinner is still
        // generating when its row is tapped next.
        popup().findViewById(R.id.mTvRefresh).performClick();
        recipeRow(2).performClick();
        // A row whose meal is still generating only shows a toast instead of opening its page.
        assertEquals(mApp.getString(R.string.GeneratingFoodDetails), ShadowToast.getTextOfLatestToast());
        recipeRow(3).performClick();
        // The snack page is started while dinner is still being made, so its later scroll position
        // shows whether dinner's details touched it.
        Activity snackPage = AppHost.startNext();
        assertTrue("front is " + snackPage, snackPage instanceof DietaryDescActivity);
        RecipesAdapter list = (RecipesAdapter) ((RecyclerView) tab(R.id.mRvRecipes)).getAdapter();
        // The adapter's own isItemGenerating flag marks the end of the regeneration, rather than a
        // view state.
        waitUntil("dinner is made again", () -> !list.isItemGenerating(list.getItem(2)), 10000);
        AppHost.idle(500);
        // the snack page is not refreshed by dinner's details
        assertEquals(0, snackPage.findViewById(R.id.mScrollView).getScrollY());
        snackPage.finish();
        // Destroying the finished snack page brings the tab back to the front before its rows are
        // read.
        AppHost.destroyFinished();

        RecipesLite dinner = LitePal.findAll(RecipesLite.class).get(2);
        // The row is reread from the database because the regenerated dinner replaces the earlier
        // entry at index 2.
        assertNotEquals(oldDinner, dinner.mMealName);
        assertEquals(dinner.mMealName, text(recipeRow(2).findViewById(R.id.mTvDietName)));
        assertEquals(dinner.mMealName, descOf(dinner).mMealName);
        // There are still four descriptions, and descOf also fails if dinner now had two.
        assertEquals(4, LitePal.findAll(DietaryDescLite.class).size());
        waitUntil("a new meal cost 20 gems", () -> text(tab(R.id.mTvGem)).equals("480"), 5000);

        AppHost.click(recipeRow(0).findViewById(R.id.mImageMore));
        // The popup's add entry writes the breakfast straight to the diary, with no detail page in
        // between, so mDiningWith is 1.
        AppHost.click(popup().findViewById(R.id.mTvAddRecipe));
        NutrientLite entry = onlyEntry();
        assertEquals(plan.get(0).mMealName, entry.mSource);
        assertEquals(1, entry.mDiningWith);
        assertNotNull("Add2DiaryDialog", mRecipes.getChildFragmentManager().findFragmentByTag("Add2Diary"));
    }

    /** Try again: a recipe whose details failed to come is made again from its page. */
    @Test
    public void tryAgainMakesAFailedRecipeAgain() throws Exception {
        storeDeliversGems("aicalorie_goods_gem600");
        // the connection drops whenever a recipe's details are fetched
        ProxySelector network = ProxySelector.getDefault();
        // Port 0 picks a free loopback port; closing the socket at the end of the try stops the
        // accept thread, because accept then throws.
        try (ServerSocket deadLine = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            dropConnections(deadLine, "/v3/food/chatTemplateRecipeSingle_stream");
            // The plan itself still arrives, but every details request made during generatePlan
            // hits the dropped line.
            generatePlan(null);
        } finally {
            ProxySelector.setDefault(network);
        }
        RecipesLite dinner = LitePal.findAll(RecipesLite.class).get(2);
        // A null mFoodNames marks the description that never got its details.
        assertNull(descOf(dinner).mFoodNames);

        AppHost.click(recipeRow(2));
        Activity page = next(mMain);
        assertEquals(dinner.mMealName, text(page.findViewById(R.id.mTvMealName)));
        assertEquals(View.GONE, page.findViewById(R.id.mBtnAddToDiary).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mBtnTryAgain).getVisibility());
        // Try again finishes the page; the regeneration runs in the tab, which is why the page is
        // destroyed before polling.
        AppHost.click(page.findViewById(R.id.mBtnTryAgain));
        assertTrue(page.isFinishing());
        AppHost.destroyFinished();
        // Polls for a dinner description (mMealType 3) whose food names are now filled in.
        waitUntil("dinner is made again", () -> {
            List<DietaryDescLite> descs = LitePal.findAll(DietaryDescLite.class);
            for (DietaryDescLite desc : descs) {
                if (desc.mMealType == 3 && desc.mFoodNames != null && !desc.mFoodNames.isEmpty()) {
                    return true;
                }
            }
            return false;
        }, 10000);
        // Reread after the retry so the name checked in the row is the one the retry stored.
        dinner = LitePal.findAll(RecipesLite.class).get(2);
        assertEquals(dinner.mMealName, text(recipeRow(2).findViewById(R.id.mTvDietName)));

        AppHost.click(recipeRow(2));
        page = next(mMain);
        assertEquals(dinner.mMealName, text(page.findViewById(R.id.mTvMealName)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mBtnAddToDiary).getVisibility());
        assertTrue(((RecyclerView) page.findViewById(R.id.mRvIngredients)).getAdapter().getItemCount() > 0);
    }

    /**
     * Edit changes the likes, deletes a custom one, and the new plan follows the
     * chosen ones only.
     */
    @Test
    public void editMakesANewPlanFromTheChosenLikes() throws Exception {
        storeDeliversGems("aicalorie_goods_gem600");
        generatePlan(null);
        // The first plan's outline id, used to show that the edited plan is a new one.
        String firstOutline = LitePal.findAll(RecipesLite.class).get(0).mOutlineId;

        AppHost.click(tab(R.id.mEditDietLayout));
        EditDietaryActivity edit = (EditDietaryActivity) next(mMain);
        RecyclerView likes = edit.findViewById(R.id.mRvLikeFood);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.mBomBtnLayout).getVisibility());
        // Positions are looked up by title because chip order depends on the list the page builds.
        int vegan = rowWithTitle(likes, "Vegan");
        int pescatarian = rowWithTitle(likes, "Pescatarian");
        // Vegan is switched on and Pescatarian, picked in generatePlan, is switched off, leaving
        // Vegan as the only like.
        tapRow(likes, vegan);
        tapRow(likes, pescatarian);
        // a custom like, then a long press deletes it again
        int before = likes.getAdapter().getItemCount();
        AppHost.click(edit.findViewById(R.id.mAddCustomizeLikeLayout));
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("AddCustomize");
        ((EditText) dialog.requireView().findViewById(R.id.mEditInput)).setText("Tofu");
        AppHost.click(dialog.requireView().findViewById(R.id.mBtnAdd));
        // The new custom like is inserted at position 1.
        assertEquals(1, rowWithTitle(likes, "Tofu"));
        // A long press on that chip deletes the custom like.
        likes.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // only the pressed chip is taken out of the list; the one after it keeps its place
        for (int i = 0; i < likes.getChildCount(); i++) {
            View chip = likes.getChildAt(i);
            String title = text(chip.findViewById(R.id.mTvContent));
            assertEquals(title, title.equals("Tofu"), likes.getChildAdapterPosition(chip) == RecyclerView.NO_POSITION);
        }
        // After the animation has run, both the adapter count and the laid-out children are back
        // to the count from before the add.
        AppHost.idle(300);
        assertEquals(before, likes.getAdapter().getItemCount());
        assertEquals(before, likes.getChildCount());
        assertEquals(-1, rowWithTitle(likes, "Tofu"));
        // a custom dislike turns "None" off; taking it off again turns "None" back on
        RecyclerView dislikes = edit.findViewById(R.id.mRvDislikeFood);
        AppHost.click(edit.findViewById(R.id.mAddCustomizeDislikeLayout));
        dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("AddCustomize");
        ((EditText) dialog.requireView().findViewById(R.id.mEditInput)).setText("Bitter");
        AppHost.click(dialog.requireView().findViewById(R.id.mBtnAdd));
        // Tapping row 1 takes the custom dislike off again, after which row 0 ("None") must be
        // selected.
        tapRow(dislikes, 1);
        AppHost.idle(300);
        assertTrue(dislikes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mContentLayout).isSelected());

        AppHost.click(edit.findViewById(R.id.mBtnRegenerate));
        AppHost.idle(300);
        // Regenerate starts the prepping page from the edit activity, so the chain is followed
        // from edit rather than from mMain.
        Activity prepping = next(edit);
        assertTrue("front is " + prepping, prepping instanceof PreppingDietActivity);
        waitForPlan(null);

        Set<String> liked = new HashSet<>();
        for (ChooseDietLite row : LitePal.findAll(ChooseDietLite.class)) {
            // Flags below 20 keep only the likes; the dislike rows carry flags 20 and 21, as the
            // wizard test showed.
            if (row.mSelected && row.mFlag < 20) {
                liked.add(row.mTitle);
            }
        }
        assertEquals(Set.of("Vegan"), liked);
        List<RecipesLite> all = LitePal.findAll(RecipesLite.class);
        // Both plans are kept: rows 0 to 3 belong to the first plan and 4 to 7 to the new one, so
        // index 5 is the new lunch.
        assertEquals(8, all.size());
        RecipesLite lunch = all.get(5);
        assertNotEquals(firstOutline, lunch.mOutlineId);
        // the server was asked for vegan meals, not for every title on the page
        assertEquals("Lentil and Vegetable Soup", lunch.mMealName);
        assertEquals(lunch.mMealName, text(recipeRow(1).findViewById(R.id.mTvDietName)));
        assertEquals("Vegan", text(((RecyclerView) tab(R.id.mRvChooseDiet)).getChildAt(0).findViewById(R.id.mTvContent)).trim());
    }

    /** Regenerate with a note makes a new plan from the saved likes and the note. */
    @Test
    public void regenerateWithANoteMakesANewPlan() throws Exception {
        storeDeliversGems("aicalorie_goods_gem600");
        generatePlan(null);
        String firstOutline = LitePal.findAll(RecipesLite.class).get(0).mOutlineId;

        AppHost.click(tab(R.id.mBtnRegenerate));
        // The regenerate dialog lives in the RecipesFragment's child manager under the tag
        // GenerateRecipes.
        DialogFragment dialog = (DialogFragment) mRecipes.getChildFragmentManager().findFragmentByTag("GenerateRecipes");
        ((EditText) dialog.requireView().findViewById(R.id.mEditInput)).setText("mexican");
        AppHost.click(dialog.requireView().findViewById(R.id.mBtnGenerate));
        Intent prepping = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(1, prepping.getIntExtra("PAGE_TYPE", 0));
        assertEquals("mexican", prepping.getStringExtra("CUSTOMIZE_DIET"));
        // The note is also saved in SPUtils under DIETARY_NOTE.
        assertEquals("mexican", SPUtils.get(mApp, "DIETARY_NOTE", ""));
        next(mMain);
        waitForPlan(null);

        List<RecipesLite> all = LitePal.findAll(RecipesLite.class);
        assertEquals(8, all.size());
        // Index 4 is the first row of the second plan.
        assertNotEquals(firstOutline, all.get(4).mOutlineId);
        // pescatarian and mexican: the server's shrimp tacos for dinner
        assertEquals("Shrimp Tacos", all.get(6).mMealName);
        assertEquals("Shrimp Tacos", text(recipeRow(2).findViewById(R.id.mTvDietName)));
        waitUntil("two plans cost 200 gems", () -> text(tab(R.id.mTvGem)).equals("400"), 5000);
    }

    /** History: an earlier plan's recipe opens, and it (not today's meal) goes to the diary. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void historyOpensAnEarlierRecipeAndAddsIt() throws Exception {
        storeDeliversGems("aicalorie_goods_gem600");
        generatePlan(null);
        List<RecipesLite> first = LitePal.findAll(RecipesLite.class);
        AppHost.click(tab(R.id.mBtnRegenerate));
        DialogFragment dialog = (DialogFragment) mRecipes.getChildFragmentManager().findFragmentByTag("GenerateRecipes");
        // Generates again without typing a note, so the second plan comes from the saved likes
        // alone.
        AppHost.click(dialog.requireView().findViewById(R.id.mBtnGenerate));
        next(mMain);
        waitForPlan(null);
        // today's dinner and breakfast differ from the earlier plan's
        assertNotEquals(first.get(2).mMealName, LitePal.findAll(RecipesLite.class).get(6).mMealName);
        assertNotEquals(first.get(0).mMealName, LitePal.findAll(RecipesLite.class).get(4).mMealName);

        AppHost.click(tab(R.id.mTvHistory));
        Activity history = next(mMain);
        assertTrue("front is " + history, history instanceof DietHistoryActivity);
        RecyclerView days = history.findViewById(R.id.mRvHistory);
        // One history section per plan, two in all.
        assertEquals(2, days.getAdapter().getItemCount());
        // newest first: the earlier plan is the second section
        RecyclerView earlier = days.getChildAt(1).findViewById(R.id.mRvRecipes);
        assertEquals(first.get(2).mMealName, text(earlier.getChildAt(2).findViewById(R.id.mTvDietName)));
        AppHost.click(earlier.getChildAt(2));
        Activity page = next(history);
        // A page opened from history carries PAGE_TYPE 1 in its intent.
        assertEquals(1, page.getIntent().getIntExtra("PAGE_TYPE", 0));
        assertEquals(first.get(2).mMealName, text(page.findViewById(R.id.mTvMealName)));
        AppHost.click(page.findViewById(R.id.mBtnAddToDiary));
        assertTrue(page.isFinishing());
        NutrientLite entry = onlyEntry();
        assertEquals(first.get(2).mMealName, entry.mSource);
        assertEquals(3, entry.mDiningWith);
        // Destroying the finished detail page returns history to the front before its row's popup
        // is used.
        AppHost.destroyFinished();

        // the row's 'more' popup adds the earlier breakfast
        AppHost.click(earlier.getChildAt(0).findViewById(R.id.mImageMore));
        View popup = popup();
        // In history the popup hides the refresh entry, so only adding is offered.
        assertEquals(View.GONE, popup.findViewById(R.id.mTvRefresh).getVisibility());
        AppHost.click(popup.findViewById(R.id.mTvAddRecipe));
        List<NutrientLite> entries = LitePal.findAll(NutrientLite.class);
        assertEquals(2, entries.size());
        // The second entry is the breakfast just added; the first is the dinner added from the
        // page above.
        assertEquals(first.get(0).mMealName, entries.get(1).mSource);
        assertEquals(1, entries.get(1).mDiningWith);
        assertNotNull("Add2DiaryDialog", ((FragmentActivity) history).getSupportFragmentManager().findFragmentByTag("Add2Diary"));
    }

    // ----- steps -----

    /** Buys nothing: uses the gems the device has. Wizard: Pescatarian, no dislikes, any cuisine. */
    private void generatePlan(Runnable whileWaiting) throws Exception {
        AppHost.click(tab(R.id.mBtnGenerateRecipes));
        GenerateRecipesActivity wizard = (GenerateRecipesActivity) next(mMain);
        // Row 5 is the diet the wizard test labelled Pescatarian.
        tapRow(shownPage(wizard).requireView().findViewById(R.id.mRvDiet), 5);
        AppHost.click(wizard.findViewById(R.id.mBtnNext));
        // Row 0 is "None", which makes Next visible on the dislike step.
        tapRow(shownPage(wizard).requireView().findViewById(R.id.mRvDislikeFood), 0);
        // The first Next moves to cuisines; the second, with no cuisine picked, generates.
        AppHost.click(wizard.findViewById(R.id.mBtnNext));
        AppHost.click(wizard.findViewById(R.id.mBtnNext));
        // Follows the wizard to the prepping page; the plan is then awaited on the tab.
        next(wizard);
        waitForPlan(whileWaiting);
    }

    /** Until the plan has come and every meal's details have been received. */
    private void waitForPlan(Runnable whileWaiting) throws Exception {
        // Done when Regenerate is visible and the list holds four rows; whileWaiting runs before
        // every check, with 20 seconds allowed.
        waitUntil("the plan and its details are received", () -> {
            if (whileWaiting != null) {
                whileWaiting.run();
            }
            return tab(R.id.mBtnRegenerate).getVisibility() == View.VISIBLE
                    && ((RecyclerView) tab(R.id.mRvRecipes)).getChildCount() == 4;
        }, 20000);
        // Ends finished activities such as the prepping page, then idles so the tab's last updates
        // are applied.
        AppHost.destroyFinished();
        AppHost.idle(100);
    }

    /**
     * From now on the device's requests to {@code path} go through a line that closes at once (an
     * HTTP proxy that answers nothing), as when the network drops.
     */
    private static void dropConnections(ServerSocket deadLine, String path) {
        // Accepts each connection and closes it with SO_LINGER set to 0, so the close resets the
        // connection instead of ending it gracefully.
        Thread line = new Thread(() -> {
            while (true) {
                try (Socket socket = deadLine.accept()) {
                    socket.setSoLinger(true, 0);
                } catch (IOException e) {
                    // accept throws once the server socket is closed, which ends the loop and the
                    // thread.
                    return;
                }
            }
        });
        // Daemon so a thread left blocked in accept cannot keep the JVM alive.
        line.setDaemon(true);
        line.start();
        // Only requests whose URI path equals path exactly go to the dead proxy; all others
        // connect directly, for clients that consult the default ProxySelector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.getPath().equals(path)
                        ? new Proxy(Proxy.Type.HTTP, deadLine.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            // Failed connections are left as they are, so the client reports the error itself.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Returns the laid-out child at that index, which equals the adapter position only while the
     * list is shown from its first row.
     */
    private View recipeRow(int position) {
        return ((RecyclerView) tab(R.id.mRvRecipes)).getChildAt(position);
    }

    /**
     * Takes the most recent PopupWindow Robolectric recorded and asserts it is still showing
     * before handing back its content view.
     */
    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /**
     * Matches descriptions to a recipe by mRecipeId against the recipe's LitePal base id, failing
     * on a second match or on none.
     */
    private static DietaryDescLite descOf(RecipesLite recipe) {
        DietaryDescLite found = null;
        for (DietaryDescLite desc : LitePal.findAll(DietaryDescLite.class)) {
            if (desc.mRecipeId == recipe.getBaseObjId()) {
                assertEquals("one description per recipe", null, found);
                found = desc;
            }
        }
        assertNotNull("description of " + recipe.mMealName, found);
        return found;
    }

    /**
     * Asserts there is exactly one diary entry and that it is dated today, then returns it.
     */
    private static NutrientLite onlyEntry() {
        List<NutrientLite> entries = LitePal.findAll(NutrientLite.class);
        assertEquals(1, entries.size());
        assertEquals(DateUtil.getTodayDateLong(), entries.get(0).mDate);
        return entries.get(0);
    }

    /**
     * Searches only laid-out children and returns the adapter position of the first match, or -1.
     */
    private static int rowWithTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // chips read "<emoji> <title>", custom likes the bare title
            String chip = text(row.findViewById(R.id.mTvContent));
            if (chip.equals(title) || chip.endsWith(" " + title)) {
                return list.getChildAdapterPosition(row);
            }
        }
        return -1;
    }

    /** The store delivers a gem pack: the purchase is registered with the server as BillingUtil does. */
    private void storeDeliversGems(String sku) throws Exception {
        // A one-element Boolean stays null until a callback fires, so the poll can tell "not
        // answered yet" apart from failure.
        final Boolean[] result = new Boolean[1];
        // A random order id makes each delivery a distinct order.
        HttpUtils.insConsumeOrder("order-" + UUID.randomUUID(), sku, new InsGoogleOrderCallback() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFail() {
                result[0] = false;
            }
        });
        // Waits up to 10 seconds for either callback, then fails the test unless it was onSuccess.
        waitUntil("the order is registered", () -> result[0] != null, 10000);
        assertTrue(result[0]);
    }

    /**
     * Looks the id up in the RecipesFragment's view; requireView throws if the fragment has no
     * view.
     */
    private View tab(int id) {
        return mRecipes.requireView().findViewById(id);
    }

    /** Types the title into the AddCustomizeDialog the fragment has open and adds it. */
    private static void addCustom(Fragment host, String title) {
        // The dialog is looked up in the host fragment's child manager under the tag AddCustomize
        // and must be open.
        DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("AddCustomize");
        assertNotNull("AddCustomizeDialog open", dialog);
        ((EditText) dialog.requireView().findViewById(R.id.mEditInput)).setText(title);
        AppHost.click(dialog.requireView().findViewById(R.id.mBtnAdd));
    }

    /**
     * Scrolls first so the row has a view holder, idles 60 ms for layout, then asserts the holder
     * exists before clicking it.
     */
    private static void tapRow(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        AppHost.idle(60);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " laid out", holder);
        AppHost.click(holder.itemView);
    }

    /** The activity the app starts next from {@code from}; finished ones are ended first. */
    private static Activity next(Activity from) throws Exception {
        AppHost.destroyFinished();
        Activity front = AppHost.followStarts(from, 300, 20000);
        AppHost.destroyFinished();
        return front;
    }

    /**
     * Polls every 20 ms of AppHost.idle against a wall-clock deadline and throws an AssertionError
     * naming what was awaited once it passes.
     */
    private static void waitUntil(String what, BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            AppHost.idle(20);
        }
    }

    /**
     * Returns the first non-hidden fragment placed in mFrameLayout; the wizard and the guide show
     * their pages there.
     */
    private static Fragment shownPage(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.mFrameLayout && !fragment.isHidden()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Returns the first non-hidden fragment of the given class, whatever container holds it.
     */
    private static Fragment shown(FragmentActivity activity, Class<?> clazz) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment) && !fragment.isHidden()) {
                return fragment;
            }
        }
        throw new AssertionError("no " + clazz.getSimpleName() + " shown");
    }

    /**
     * Collects mTitle of each item in list order, untrimmed.
     */
    private static List<String> titles(List<ChooseDietLite> list) {
        List<String> titles = new ArrayList<>();
        for (ChooseDietLite item : list) {
            titles.add(item.mTitle);
        }
        return titles;
    }

    /**
     * Casts to TextView, so a view id that is not a text view fails with ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
