// Stand-in only: what a player's hands do on the client — click a button by its label, type, press Enter or a key,
// move the mouse, click a point, chat — and what the client shows: the open screen or the world (villagers through
// their renderers) drawn as text. The host sets serverChat to hand a sent chat line to its server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;

public final class ClientInput {
    /** Set by the host: a chat line the client sends to the server. */
    public static Consumer<String> serverChat;
    private static int mouseX = -1, mouseY = -1;

    private static Minecraft mc() { return Minecraft.m_91087_(); }

    private static Screen screen() {
        Screen s = mc().f_91080_;
        if (s == null) throw new IllegalStateException("no screen is open");
        return s;
    }

    /** Left-clicks the middle of the visible button with this label (case-insensitive); false when it is inactive. */
    public static boolean clickButton(String label) {
        Screen s = screen();
        List<String> seen = new ArrayList<>();
        for (AbstractWidget w : s.standInWidgets()) {
            if (!(w instanceof Button) || !w.f_93624_) continue;
            String text = w.m_6035_().getString();
            seen.add(text);
            if (text.equalsIgnoreCase(label)) return w.f_93623_ && clickAt(w.m_252754_() + w.m_5711_() / 2, w.m_252907_() + w.m_93694_() / 2);
        }
        throw new IllegalArgumentException("no button '" + label + "' on " + s.getClass().getSimpleName() + "; buttons: " + seen);
    }

    public static void moveMouse(int x, int y) { mouseX = x; mouseY = y; }

    public static boolean clickAt(int x, int y) {
        moveMouse(x, y);
        // Only mouseClicked reaches the screen; a real client follows every press with
        // mouseReleased.
        return screen().m_6375_(x, y, 0);
    }

    /** Types into the focused box, else focuses the screen's first box and types there. */
    public static void type(String text) {
        Screen s = screen();
        if (!(s.m_7222_() instanceof EditBox)) {
            EditBox box = null;
            for (AbstractWidget w : s.standInWidgets()) if (w instanceof EditBox b) { box = b; break; }
            if (box == null) throw new IllegalStateException("no text box on " + s.getClass().getSimpleName());
            s.m_7522_(box);
        }
        for (char c : text.toCharArray()) s.m_5534_(c, 0);
    }

    /** Selects the index-th text box (0-based, in the order the screen added them), then types there. */
    public static void typeInto(int index, String text) {
        Screen s = screen();
        List<EditBox> boxes = new ArrayList<>();
        for (AbstractWidget w : s.standInWidgets()) if (w instanceof EditBox b) boxes.add(b);
        s.m_7522_(boxes.get(index));
        type(text);
    }

    /** Clears the focused text box with Backspace presses. */
    public static void clearBox() {
        if (screen().m_7222_() instanceof EditBox box) for (int i = box.m_94155_().length(); i > 0; i--) pressKey(259);
    }

    public static void pressEnter() { pressKey(257); }

    /** With a screen open the screen gets the key; in game it clicks the registered key mappings bound to it. */
    public static void pressKey(int keyCode) {
        // Only the press is sent; a real client also sends the key's release.
        if (mc().f_91080_ != null) mc().f_91080_.m_7933_(keyCode, 0, 0);
        else KeyMapping.standInPress(keyCode);
    }

    public static void openChat() { mc().m_91152_(new ChatScreen("")); }

    /** Opens the chat box (unless open), types the line and presses Enter. */
    public static void chat(String text) {
        if (!(mc().f_91080_ instanceof ChatScreen)) openChat();
        type(text);
        pressEnter();
    }

    /** What the open screen draws (title first); empty when no screen is open. */
    public static List<String> drawScreen() {
        List<String> out = new ArrayList<>();
        Screen s = mc().f_91080_;
        if (s == null) return out;
        GuiGraphics g = new GuiGraphics();
        s.m_88315_(g, mouseX, mouseY, 0.0F);
        out.add("== " + s.m_96636_().getString() + " ==");
        out.addAll(g.drawn);
        return out;
    }

    /** Each client entity with a registered renderer, drawn: "name #id: what its renderer recorded". */
    public static List<String> drawWorld() {
        List<String> out = new ArrayList<>();
        if (mc().f_91073_ == null) return out;
        for (Entity e : mc().f_91073_.standInEntities()) {
            List<String> lines = EntityRenderers.standInDraw(e);
            if (lines != null) out.add(e.m_7755_().getString() + " #" + e.m_19879_() + ": " + (lines.isEmpty() ? "(nothing recorded)" : String.join(" | ", lines)));
        }
        return out;
    }

    /** What the client showed the local player in chat (and as overlay). */
    public static List<String> chatLog() { return List.copyOf(mc().standInChat); }
}
