/*
 * Turns a script whose segments are separated by '|' into display text. On its own, each '|'
 * becomes a blank line; with extra, each data segment is followed by the extra segment at the same
 * index.
 */
package jp.dranonex.gridmanalarm.etc;

import android.content.Context;

import jp.dranonex.gridmanalarm.model.VoiceData;

public class MessageFormatter {

	static final Long LONG_VALUE = 74983298101027l;

	static public String buildMessageText(Context con, VoiceData data, VoiceData extra){

		if(extra != null) {
			// The limit of -1 keeps trailing empty segments.
			String[] sources = data.getScript().split("\\|", -1);
			String[] texts = extra.getScript().split("\\|", -1);

			String message = "";

			for (int i = 0; i < sources.length; i ++) {
				message += "\n" + String.format("%s", sources[i]) + "\n";
				if (i < texts.length) {
					message += "\n" + String.format("%s", texts[i]) + "\n";
				}
			}
			return message;
		} else {
			return data.getScript().replace("|", "\n\n");
		}
	}
}
