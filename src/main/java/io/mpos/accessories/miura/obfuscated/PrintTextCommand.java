/*
 * Builds a print command from text lines. Lines are capped in number, cut to 21 characters and
 * each ended with a carriage return. The text is encoded as Windows-1252 or UTF-8. P1 marks
 * compact layout and P2 marks UTF-8.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class PrintTextCommand extends MiuraCommand {

	private final String[] lines;
	private final boolean compactLayout;
	/**
	 * Defaults to false; it must be set before the packet is built to change the encoding.
	 */
	private boolean utf8;

	public PrintTextCommand(String[] lines, boolean compactLayout) {
		this.lines = lines;
		this.compactLayout = compactLayout;
	}

	public final void setUtf8(boolean utf8) {
		this.utf8 = utf8;
	}

	@Override
	protected final ApduCommand buildApduCommand() {

		// At most 4 lines of at most 21 characters each, lines are
		// separated by '\r'
		int maxLines = (!compactLayout) ? 4 : 3; // Compact layout allows
													// only 3 lines.
		StringBuilder sb = new StringBuilder();
		// Extra lines are dropped: in compact layout with five lines, only the first three are
		// sent, each cut to 21 characters and followed by '\r' (13).
		for (int i = 0; (i < lines.length) && ((i < maxLines)); i++) {
			String line = lines[i];
			if (line.length() > 21) {
				line = line.substring(0, 21);
			}
			sb.append(line);
			sb.append((char) 13);
		}

		String text = sb.toString();
		// The text is encoded as CP1252 first and the result is replaced when utf8 is set, so both
		// P2 and the data follow the same flag.
		byte[] data = EnDecodeHelper.toWindowsCP1252(text);
		if (utf8) {
			data = EnDecodeHelper.toUtf8(text);
		}
		byte c = (compactLayout ? (byte) 1 : (byte) 0);
		// 128 sets only the top bit of P2.
		byte d = (utf8 ? (byte) 128 : (byte) 0);

		return createCommand((byte) 0xD2, (byte) 0x01, c, d, data);
	}

}
