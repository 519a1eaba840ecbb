package unnamed;

/**
 * The reader of a GetChecksumInfo reply, whose root element F names in J the backup job of the
 * version a delta is made against; RequestGenerator.parseChecksum reads it with XmlParser.
 */
class ChecksumInfoParser
{
}
