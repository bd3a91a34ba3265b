/*
 * Holds one firmware description parsed from a comma-separated line of name, date, checksum,
 * version, size and flags; only the version is exposed.
 */
package tbox.ota;

public class FirmwareInfo {
	private String name;
	private String date;
	private String checksum;
	private int version;
	private int size;
	private int flags;

	private void resetFields() {
		name = "";
		date = "";
		checksum = "";
		version = 0;
		size = 0;
		flags = 0;
	}

	public int getVersion() {
		return version;
	}

	public void parse(final String input) {
		// Fields absent from the line keep the reset defaults, and a non-numeric version, size or
		// flags value throws NumberFormatException.
		resetFields();

		String[] fields = input.split(",");

		if (fields.length > 0) {
			name = fields[0];
		}

		if (fields.length > 1) {
			date = fields[1];
		}

		if (fields.length > 2) {
			checksum = fields[2];
		}

		if (fields.length > 3) {
			version = Integer.parseInt(fields[3]);
		}

		if (fields.length > 4) {
			size = Integer.parseInt(fields[4]);
		}

		if (fields.length > 5) {
			flags = Integer.parseInt(fields[5]);
		}
	}
}
