/*
 * Drives the main menu through GameTest's headless game and checks its behaviour through recorded
 * output lines, stored preferences and the stage's actors. Settings toggles are shown and hidden
 * by the settings button, and their values are checked again after restart(). The store tests
 * depend on how the desktop action resolver answers purchases: unpaid by default, paid after
 * answerPaid(true), or scripted through a Mockito spy. The last tests cover the exit dialog,
 * navigation to mode select, and which textures survive a screen change.
 */
package org.norreria.core.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.norreria.libs.InAppInterfaces.ISkuPurchaseListener.PurchaseStatus.ALREADY_BOUGHT;
import static org.norreria.libs.InAppInterfaces.ISkuPurchaseListener.PurchaseStatus.CANCELLED;
import static org.norreria.libs.InAppInterfaces.ISkuPurchaseListener.PurchaseStatus.FAILED;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.SoundManager;
import org.norreria.desktop.DesktopActionResolver;
import org.norreria.libs.InAppInterfaces.ISkuPurchaseListener;
import org.norreria.libs.InAppInterfaces.ISkuPurchaseListener.PurchaseStatus;

public class MainMenuScreenTest extends GameTest {

    /**
     * Preference key that holds the ad-free flag; the tests read it with a default of false.
     */
    private static final String AD_FREE = "cd820beefd480c31c383d8c69e3fe8da";

    @Test
    public void startsWithTheSplashThenShowsTheMenu() {
        // The splash screen comes first, and by the time the test body runs the game has already
        // moved on to the menu.
        assertTrue(firstScreen instanceof SplashScreen);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        assertTrue(out().contains("trackPageView Main Menu"));
    }

    @Test
    public void settingsFoldTheTogglesOutAndBackIn() {
        // The sound toggle does not exist on the stage until settings is clicked.
        assertNull(button(stage(), "sound"));
        click(button(stage(), "settings"));
        Button sound = button(stage(), "sound");
        assertNotNull(button(stage(), "vibrate"));
        click(button(stage(), "settings"));
        // Folding takes the same button instance off the stage, and unfolding puts that instance
        // back.
        assertNull(sound.getStage());
        click(button(stage(), "settings"));
        assertNotNull(sound.getStage());
    }

    @Test
    public void soundChoiceHoldsAfterARestart() {
        click(button(stage(), "settings"));
        click(button(stage(), "sound"));
        assertFalse(SoundManager.getInstance().isSoundEnabled());
        // After the restart, the sound setting is read back from storage.
        restart();
        assertFalse(SoundManager.getInstance().isSoundEnabled());
        click(button(stage(), "settings"));
        assertTrue(button(stage(), "sound").isChecked());
        click(button(stage(), "sound"));
        assertTrue(SoundManager.getInstance().isSoundEnabled());
    }

    @Test
    public void vibrateChoiceHoldsAfterARestartAndBuzzesWhenTurnedOn() {
        click(button(stage(), "settings"));
        click(button(stage(), "vibrate"));
        assertFalse(DatabaseGame.getInstance().findValueBool("_vibrate", true));
        int before = out().length();
        restart();
        // On startup the stored vibrate choice is passed to the platform before anything else is
        // output.
        assertTrue(out().substring(before).startsWith("setFeedbackEnabled false\n"));
        click(button(stage(), "settings"));
        assertTrue(button(stage(), "vibrate").isChecked());
        before = out().length();
        click(button(stage(), "vibrate"));
        // Turning vibration back on enables feedback and immediately plays a buzz.
        assertTrue(out().substring(before).startsWith("setFeedbackEnabled true\nplayBuzz"));
    }

    @Test
    public void removeAdsIsAnsweredUnpaid() {
        Button removeAds = button(stage(), "remove_ads");
        click(removeAds);
        assertTrue(out().contains("purchaseSku ad_free"));
        // The desktop resolver answers unpaid by default, so the flag stays false and the button
        // stays visible.
        assertTrue(out().contains("trackEvent IAP UNAVAILABLE"));
        assertFalse(DatabaseGame.getInstance().findValueBool(AD_FREE, false));
        assertTrue(removeAds.isVisible());
    }

    @Test
    public void aPaidAnswerSetsTheAdFreeFlagAndHidesTheButton() {
        ((DesktopActionResolver) game.actionResolver).answerPaid(true);
        Button removeAds = button(stage(), "remove_ads");
        click(removeAds);
        assertTrue(DatabaseGame.getInstance().findValueBool(AD_FREE, false));
        assertFalse(removeAds.isVisible());
        restart();
        // Once the flag is stored, the next menu does not create the remove-ads button at all.
        assertNull(button(stage(), "remove_ads"));
    }

    @Test
    public void onlyAPurchaseOrAnEarlierOneSetsTheAdFreeFlag() {
        // The spy replaces the game's resolver so that each loop pass can script the answer that
        // purchaseAdFree gives.
        DesktopActionResolver store = spy((DesktopActionResolver) game.actionResolver);
        game.actionResolver = store;
        Button removeAds = button(stage(), "remove_ads");
        for (PurchaseStatus status : new PurchaseStatus[]{CANCELLED, FAILED, ALREADY_BOUGHT}) {
            doAnswer(i -> {
                // The listener gets the status straight away, inside the click.
                i.<ISkuPurchaseListener>getArgument(0).finish(status, null);
                return null;
            }).when(store).purchaseAdFree(any());
            click(removeAds);
            assertTrue(out().contains("trackEvent IAP " + status));
            // Only ALREADY_BOUGHT sets the flag and hides the button; CANCELLED and FAILED leave
            // both as they were.
            assertEquals(status == ALREADY_BOUGHT, DatabaseGame.getInstance().findValueBool(AD_FREE, false));
            assertEquals(status != ALREADY_BOUGHT, removeAds.isVisible());
        }
        // A FAILED answer also writes this error line.
        assertTrue(out().contains("An unhandled error occurred with status: FAILED"));
    }

    @Test
    public void platformButtonsReachTheirStandIns() {
        Stage stage = stage();
        click(button(stage, "moreGames"));
        assertTrue(out().contains("openUrl https://example.com/norreria\n"));
        click(button(stage, "rate"));
        assertTrue(out().contains("showRateItDialog"));
        click(button(stage, "facebook"));
        assertTrue(out().contains("publishMessage FACEBOOK SHARE_APP "));
        click(button(stage, "gameCenter"));
        assertTrue(out().contains("showLeaderboards"));
        Button restore = button(stage, "restore_purchases");
        click(restore);
        assertTrue(out().contains("restorePurchases"));
        // Restore purchases hides its own button after it is used.
        assertFalse(restore.isVisible());
    }

    @Test
    public void escapeOpensTheExitDialog() {
        Stage menu = stage();
        input.press(Input.Keys.ESCAPE);
        frames(1);
        input.release(Input.Keys.ESCAPE);
        Dialog dialog = find(stage(), Dialog.class, d -> true);
        assertTrue(dialog.isVisible());
        click(button(stage(), "dialog_close"));
        assertFalse(dialog.isVisible());
        // Closing the dialog leaves the menu on the same stage.
        assertEquals(menu, stage());

        // One frame passes before the next press; the key is not released this time, and the
        // dialog still opens.
        frames(1);
        input.press(Input.Keys.ESCAPE);
        frames(1);
        // Spying on Gdx.app lets the test verify the exit call.
        Gdx.app = spy(Gdx.app);
        click(button(stage(), "dialog_accept"));
        verify(Gdx.app).exit();
    }

    @Test
    public void playShowsTheLoadingScreenThenModeSelect() {
        click(button(stage(), "play"));
        assertTrue(game.getScreen() instanceof LoadingScreen);
        untilScreen(ModeSelectScreen.class);
    }

    @Test
    public void leavingAScreenReleasesWhatItMadeAndKeepsWhatTheMenuStillUses() {
        Texture popup = game.manager.get("gfx/dialog/popupBuyCoins.png", Texture.class);
        Dialog dialog = field(game.getScreen(), "exitDialog");
        Texture font = find(dialog.getStage(), Label.class, l -> l != dialog.getTitleLabel()).getStyle().font.getRegion().getTexture();
        click(button(stage(), "play"));
        untilScreen(ModeSelectScreen.class);
        // A handle of 0 means the exit dialog's font texture was disposed when the menu was left.
        assertEquals(0, font.getTextureObjectHandle());
        click(button(stage(), "exitSmall"));
        untilScreen(MainMenuScreen.class);
        // The popup texture is the same loaded instance and still has a live handle, so the
        // manager kept it for the menu.
        assertSame(popup, game.manager.get("gfx/dialog/popupBuyCoins.png", Texture.class));
        assertNotEquals(0, popup.getTextureObjectHandle());
    }
}
