/*
 * Turns a Discord message's raw content into a Minecraft chat component, mapping Discord markdown
 * to styles and user mentions to names. convert walks the regex matches left to right and appends
 * each plain gap in the inherited style. It recurses into every styled span with that span's style
 * added, so nested markup such as **_x_** stacks bold and italic.
 */
package io.github.lansanex.bridge.discord;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class DiscordFormattingConverter {
    // Groups 1 to 5 are the styled spans, in the order of STYLES; group 6 is a mentioned user's ID.
    private static final Pattern MARKUP = Pattern.compile("\\*\\*(.+?)\\*\\*|__(.+?)__|~~(.+?)~~|\\*(.+?)\\*|_(.+?)_|<@!?(\\d+)>");
    /**
     * Entry i styles group i + 1, so __ underlines while single * and _ both italicise.
     */
    private static final List<UnaryOperator<Style>> STYLES = List.of(
            style -> style.withBold(true),
            style -> style.withUnderlined(true),
            style -> style.withStrikethrough(true),
            style -> style.withItalic(true),
            style -> style.withItalic(true));

    public static Component discordMessageToMinecraft(Message message) {
        return convert(message.getContentRaw(), Style.EMPTY);
    }

    private static MutableComponent convert(String text, Style style) {
        MutableComponent result = Component.empty();
        Matcher matcher = MARKUP.matcher(text);
        int end = 0;
        while (matcher.find()) {
            result.append(Component.literal(text.substring(end, matcher.start())).withStyle(style));
            // end moves past the whole match, so the markers themselves never reach the output.
            end = matcher.end();
            if (matcher.group(6) != null) {
                // A user the bot cannot find stays as written.
                User user = DiscordBot.getUser(matcher.group(6));
                result.append(Component.literal(user != null ? "@" + user.getName() : matcher.group()).withStyle(style));
                continue;
            }
            // A match with group 6 null has exactly one of groups 1 to 5 set, so one span is
            // appended per styled match.
            for (int group = 1; group <= STYLES.size(); group++) {
                if (matcher.group(group) != null) {
                    result.append(convert(matcher.group(group), STYLES.get(group - 1).apply(style)));
                }
            }
        }
        // This appends the tail after the last match; text without markup becomes one literal
        // child holding all of it.
        return result.append(Component.literal(text.substring(end)).withStyle(style));
    }
}
