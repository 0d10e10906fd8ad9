/*
 * Defines two protocol-buffer messages, UserInfo and Settings, and the enum tables their fields
 * use. Each message holds its values in plain fields and records which singular ones were set in
 * presence-bit words. Setters raise a bit, and clear methods drop it and restore the default.
 * writeTo and getSerializedSize walk the present fields in ascending field number, while mergeFrom
 * reads tags from a CodedInputStream and routes each to a setter or adder, mapping enum numbers
 * through forNumber. Parsing does not call isInitialized, which reports whether the required
 * fields arrived.
 */
package com.albetor.android.matoid.service.mtunnel;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only a namespace for the nested types. The private constructor below means it is never
 * instantiated, and its one static method, initialize, has an empty body.
 */
public final class MtunnelMessages {
  private MtunnelMessages() {
  }
  /**
   * Message with a required string userName (field 1), an optional CompressionLevel level (field
   * 2) and an optional bool active (field 3). bitField0_ holds one presence bit per field, and
   * equals and hashCode both depend on those bits as well as on the values.
   */
  public static final class UserInfo extends
      com.google.a.g {
    /**
     * Builds the shared default instance only. It calls no name-taking super constructor and skips
     * resetLevel, so level_ is null until the static block fills it. The userName_ and active_
     * initializers still run, giving "" and false.
     */
    private UserInfo(final boolean noInit) {
      }

    /**
     * Normal constructor. level_ has no field initializer, so resetLevel sets it to MEDIUM.
     * bitField0_ starts at 0, so getLevel returns MEDIUM while hasLevel is false.
     */
    public UserInfo() {
      super("mato.mtunnel.UserInfo");
      resetLevel();
    }

    /**
     * Declared before the static block, so it already exists when the block assigns its level_.
     * clearUserName reads its userName_ as the reset value.
     */
    private static final UserInfo defaultInstance = new UserInfo(true);
    /**
     * Returns the shared object itself, so any change made to it would alter what clearUserName
     * restores.
     */
    private static UserInfo getDefaultInstance() {
      return defaultInstance;
    }

    private static UserInfo getDefaultInstanceForType() {
      return defaultInstance;
    }

    static {
      // initialize has an empty body. Calling it makes sure MtunnelMessages is initialized before
      // the default instance is touched.
      MtunnelMessages.initialize();
      // The noInit constructor left level_ null. This gives the default instance MEDIUM without
      // setting its presence bit.
      defaultInstance.level_ = MtunnelMessages.CompressionLevel.MEDIUM;
    }

    // required string userName = 1;
    private java.lang.String userName_ = "";
    /**
     * Bit 0x1 of bitField0_ marks userName as present. isInitialized, writeTo, getSerializedSize
     * and hashCode all read it.
     */
    private boolean hasUserName() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    private String getUserName() {
      return userName_;
    }
    /**
     * No null check, unlike setLevel: any value is stored and bit 0x1 is raised. mergeFrom calls
     * it for tag 10.
     */
    private void setUserName(final String value) {
      assertMutable();
      bitField0_ |= 0x00000001;
      userName_ = value;
    }
    private void clearUserName() {
      assertMutable();
      bitField0_ = (bitField0_ & ~0x00000001);
      // The default instance's userName_ comes from the field initializer, so this resets to the
      // empty string. Dropping bit 0x1 also turns isInitialized false.
      userName_ = getDefaultInstance().getUserName();
    }

    // optional CompressionLevel level = 2 [default = MEDIUM];
    private MtunnelMessages.CompressionLevel level_;
    /**
     * Bit 0x2 marks level as present. It stays clear after construction even though level_ already
     * holds MEDIUM.
     */
    private boolean hasLevel() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    private MtunnelMessages.CompressionLevel getLevel() {
      return level_;
    }
    /**
     * A null value throws before the bit or the field changes, so a failed call leaves the message
     * as it was.
     */
    private void setLevel(final MtunnelMessages.CompressionLevel value) {
      assertMutable();
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000002;
      level_ = value;
    }
    private void clearLevel() {
      assertMutable();
      bitField0_ = (bitField0_ & ~0x00000002);
      // Same value as resetLevel, so a cleared level and a never-set level differ only in bit 0x2.
      // equals still tells both apart from an explicitly set MEDIUM.
      level_ = MtunnelMessages.CompressionLevel.MEDIUM;
    }

    // optional bool active = 3 [default = false];
    private boolean active_ = false;
    private boolean hasActive() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    private boolean getActive() {
      return active_;
    }
    /**
     * Setting false still raises bit 0x4, so writeTo then emits field 3 with value false even
     * though false is the default.
     */
    private void setActive(final boolean value) {
      assertMutable();
      bitField0_ |= 0x00000004;
      active_ = value;
    }
    private void clearActive() {
      assertMutable();
      bitField0_ = (bitField0_ & ~0x00000004);
      active_ = false;
    }

    /**
     * Only assigns the value and leaves bitField0_ untouched, so this default is invisible to
     * writeTo and getSerializedSize.
     */
    private void resetLevel() {
      level_ = MtunnelMessages.CompressionLevel.MEDIUM;
    }
    /**
     * Only userName is required. A fresh instance returns false until setUserName is called, and
     * clearUserName makes it false again; level and active never affect the result.
     */
    @Override
    public final boolean isInitialized() {
      if (!hasUserName()) {
        return false;
      }
      return true;
    }

    /**
     * Emits only fields whose bit is set, in field-number order. With only userName "bob" set, the
     * output is tag 10, length 3, then the three UTF-8 bytes: five bytes in all, matching
     * getSerializedSize.
     */
    @Override
    public final void writeTo(final CodedOutputStream output)
                        throws java.io.IOException {
      if (hasUserName()) {
        output.writeString(1, getUserName());
      }
      if (hasLevel()) {
        // Enums go out by number, so MEDIUM is written as 2 under tag 16.
        output.writeEnum(2, level_.getNumber());
      }
      if (hasActive()) {
        output.writeBool(3, active_);
      }
    }

      /**
       * Mirrors writeTo field by field. An empty message gives 0.
       */
      @Override
    public final int getSerializedSize() {
      // Example: userName "bob" and level MEDIUM present. computeStringSize(1, "bob") is 1 tag
      // byte + 1 length byte + 3 = 5, and computeEnumSize(2, 2) is 1 + 1 = 2, giving 7.
      int size = 0;
      if (hasUserName()) {
        size += CodedOutputStream
          .computeStringSize(1, getUserName());
      }
      if (hasLevel()) {
        size += CodedOutputStream
          .computeEnumSize(2, level_.getNumber());
      }
      if (hasActive()) {
        size += CodedOutputStream
          .computeBoolSize(3, active_);
      }
      return size;

    }

      /**
       * Returns the parsed message without calling isInitialized(), so a result missing userName is
       * still returned. Callers must check isInitialized() themselves.
       */
      private static MtunnelMessages.UserInfo parseFromStream(final InputStream input)
                                                  throws IOException {
      final CodedInputStream codedInput = CodedInputStream.newInstance(input);
      final MtunnelMessages.UserInfo result = new MtunnelMessages.UserInfo();
      result.mergeFrom(codedInput);
      return result;
    }
      /**
       * Like parseFromStream, but it reads from a CodedInputStream the caller already holds.
       * Reading starts at that stream's current position and stops when readTag gives 0 or
       * skipField gives false; isInitialized is not checked.
       */
      private static MtunnelMessages.UserInfo parseFromInput(final CodedInputStream input)
            throws IOException {
        final MtunnelMessages.UserInfo result = new MtunnelMessages.UserInfo();
        result.mergeFrom(input);
        return result;
    }


    /**
     * Returns a new empty UserInfo with level at MEDIUM and no bits set. Nothing is copied from
     * this instance.
     */
    @Override
    public final com.google.a.g newMessageForType() {
        return new UserInfo();
    }

      /**
       * assertMutable is called once, before any read. Fields absent from the input keep their
       * current values, a field seen twice keeps the last value, and an IOException from the
       * stream propagates after earlier fields have already been set.
       */
      @Override
    public final void mergeFrom(final CodedInputStream input)
        throws java.io.IOException {
        assertMutable();
      while (true) {
        final int tag = input.readTag();
        switch (tag) {
          // readTag gives 0 at the end of the input, which ends the merge normally.
          case 0:
            return;
          // Tag 10 is (1 << 3) | 2: field 1, length-delimited.
          case 10: {
            setUserName(input.readString());
            break;
          }
          // Tag 16 is (2 << 3) | 0, the level varint. forNumber gives null for numbers outside
          // 0..5, and the value is skipped.
          case 16: {
            final int rawValue = input.readEnum();
            final MtunnelMessages.CompressionLevel value = MtunnelMessages.CompressionLevel.forNumber(rawValue);
            if (value != null) {
              setLevel(value);
            }
            break;
          }
          // Tag 24 is (3 << 3) | 0: field 3 as a varint bool.
          case 24: {
            setActive(input.readBool());
            break;
          }
          // Any tag not listed, including a known field arriving with a different wire type, is
          // handed to input.skipField. A false result ends the parse.
          default: {
            if (!input.skipField(tag)) {
              return;
            }
            break;
          }
        }
      }
    }

    @Override
    public final boolean equals(final Object obj) {
      // The same object is equal without comparing any fields.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof UserInfo)) {
        return false;
      }
      final UserInfo other = (UserInfo) obj;

      // Presence bits are compared first, so a message with level explicitly set to MEDIUM is not
      // equal to one whose level merely defaults to MEDIUM.
      if (bitField0_ != other.bitField0_) return false;
      if (!userName_.equals(other.userName_)) return false;
      // The enum constructor is private and forNumber returns the shared constants, so reference
      // comparison is enough.
      if (level_ != other.level_) return false;
      if (active_ != other.active_) return false;
      return true;
    }

    @Override
    public final int hashCode() {
      // Starts from the class name, then adds a term only for fields whose presence bit is set.
      // equals compares the presence bits too, so equal messages hash alike.
      int hash = 41 * getClass().getName().hashCode();
      if (hasUserName()) {
        hash += 31 * getUserName().hashCode();
      }
      if (hasLevel()) {
        hash += 37 * level_.hashCode();
      }
      if (hasActive()) {
        // A present false adds 33 * 0 = 0, so it hashes like an absent active. equals still
        // separates the two through bitField0_.
        hash += 33 * (active_ ? 1 : 0);
      }
      return hash;
    }

    /**
     * Presence word: 0x1 userName, 0x2 level, 0x4 active. It starts at 0 for every instance, the
     * default instance included.
     */
    private int bitField0_;
  }

  /**
   * Enum table for compression levels with wire numbers 0 to 5. Each constant pairs its number
   * with its name, and forNumber maps a number back. mergeFrom uses it for UserInfo field 2 and
   * Settings field 17.
   */
  public static final class CompressionLevel extends
      com.google.a.e {

    /**
     * Private, so the six constants below are the only instances. This is what lets equals compare
     * levels by reference.
     */
    private CompressionLevel(final int index, final String name) {
      super(index, name);
    }

    /**
     * The number fields are non-final statics read while the constants are built. Static
     * initializers run in text order, so each must stay above its constant, or the constant would
     * be built with 0.
     */
    private static int noneNumber = 0;
    public static final CompressionLevel NONE =
          new CompressionLevel(noneNumber, "NONE");

    private static int lowNumber = 1;
    public static final CompressionLevel LOW =
          new CompressionLevel(lowNumber, "LOW");

    private static int mediumNumber = 2;
    public static final CompressionLevel MEDIUM =
          new CompressionLevel(mediumNumber, "MEDIUM");

    private static int highNumber = 3;
    /**
     * HIGH, SMART and LOSSLESS are private. Code outside MtunnelMessages reaches them through
     * forNumber(3), forNumber(4) and forNumber(5).
     */
    private static final CompressionLevel HIGH =
          new CompressionLevel(highNumber, "HIGH");

    private static int smartNumber = 4;
    private static final CompressionLevel SMART =
          new CompressionLevel(smartNumber, "SMART");

    private static int losslessNumber = 5;
    private static final CompressionLevel LOSSLESS =
          new CompressionLevel(losslessNumber, "LOSSLESS");

    @Override
    public final com.google.a.e findValueByNumber(final int number) {
      // Delegates to forNumber, so unknown numbers give null here as well.
      return CompressionLevel.forNumber(number);
    }

    /**
     * forNumber(2) returns MEDIUM. The mergeFrom callers treat a null result as a value to skip,
     * leaving the field unchanged.
     */
    public static CompressionLevel forNumber(final int value) {
      switch (value) {
        case 0: return NONE;
        case 1: return LOW;
        case 2: return MEDIUM;
        case 3: return HIGH;
        case 4: return SMART;
        case 5: return LOSSLESS;
        // Any number outside 0..5 gives null.
        default: return null;
      }
    }

    private static CompressionLevel[] getValues() { return VALUES; }

    /**
     * Kept in number order, so VALUES[n] is the constant whose number is n, for n from 0 to 5.
     * Declared after the constants, so it captures them rather than nulls.
     */
    private static final CompressionLevel[] VALUES = {
                                                  NONE, LOW, MEDIUM, HIGH, SMART, LOSSLESS, };
  }

  /**
   * Tunnel configuration message. Singular fields 1 to 37 track presence in presenceBits and
   * fields 38 to 46 in extraPresenceBits. The repeated fields 21, 22 and 34 have no bits and are
   * written whenever their count is above zero. host, port, secret, timeout and route are
   * required.
   */
  public static final class Settings extends
      com.google.a.g {
    /**
     * Used only for the shared default instance. resetDefaults is not called here, so the enum
     * fields stay null until the static block runs; all other field initializers still run.
     */
    private Settings(final boolean noInit) {
      }

    /**
     * Normal constructor. Field initializers supply the non-enum defaults and resetDefaults the
     * enum ones, and both presence words start at 0.
     */
    public Settings() {
      super("mato.mtunnel.Settings");
      resetDefaults();
    }

    /**
     * Shared default instance. The clear methods of the string fields read its values, all "" from
     * the field initializers.
     */
    private static final Settings defaultInstance =
      new Settings(true);
    private static Settings getDefaultInstance() {
      return defaultInstance;
    }

    private static Settings getDefaultInstanceForType() {
      return defaultInstance;
    }

    static {
      MtunnelMessages.initialize();
      // Fills the enum fields that the noInit constructor left null.
      defaultInstance.resetDefaults();
    }

    // optional TunnelMode mode = 1 [default = SDK];
    private MtunnelMessages.TunnelMode mode_;
    /**
     * For fields 1 to 18 the bit is 1 << (field - 1): mode is 0x1, route (field 8) is 0x80 and
     * proxyUrl (field 18) is 0x20000.
     */
    private boolean hasMode() {
      return ((presenceBits & 0x00000001) == 0x00000001);
    }
    public final MtunnelMessages.TunnelMode getMode() {
      return mode_;
    }
    /**
     * A null mode throws before anything changes. mergeFrom calls this only with non-null values
     * from TunnelMode.forNumber.
     */
    public final void setMode(final MtunnelMessages.TunnelMode value) {
        assertMutable();
      if (value == null) {
        throw new NullPointerException();
      }
      presenceBits |= 0x00000001;
      mode_ = value;
    }

    private void clearMode() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000001);
      // SDK matches resetDefaults, so after clearing, getMode returns SDK and hasMode is false.
      mode_ = MtunnelMessages.TunnelMode.SDK;
    }

    // required string host = 2;
    private java.lang.String host_ = "";
    /**
     * host is required: isInitialized returns false while bit 0x2 is clear.
     */
    private boolean hasHost() {
      return ((presenceBits & 0x00000002) == 0x00000002);
    }
    public final String getHost() {
      return host_;
    }
    /**
     * Strings are stored as given, with no null check; only the enum setters check for null.
     */
    public final void setHost(final String value) {
      assertMutable();
      presenceBits |= 0x00000002;
      host_ = value;
    }

    private void clearHost() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000002);
      // The default instance's host_ is "" from its initializer, so clearing gives the empty
      // string and makes isInitialized false.
      host_ = getDefaultInstance().getHost();
    }

    // required int32 port = 3;
    private int port_ = 0;
    private boolean hasPort() {
      return ((presenceBits & 0x00000004) == 0x00000004);
    }
    public final int getPort() {
      return port_;
    }
    /**
     * No range check. A negative port is accepted and, as int32, costs ten bytes on the wire; 443
     * costs two.
     */
    public final void setPort(final int value) {
      assertMutable();
      presenceBits |= 0x00000004;
      port_ = value;
    }

    private void clearPort() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000004);
      port_ = 0;
    }

    // required string secret = 4;
    private java.lang.String secret_ = "";
    /**
     * secret is required (bit 0x8). An empty string still counts as present once set.
     */
    private boolean hasSecret() {
      return ((presenceBits & 0x00000008) == 0x00000008);
    }
    public final String getSecret() {
      return secret_;
    }
    public final void setSecret(final String value) {
      assertMutable();
      presenceBits |= 0x00000008;
      secret_ = value;
    }

    private void clearSecret() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000008);
      secret_ = getDefaultInstance().getSecret();
    }

    // required int32 timeout = 5;
    private int timeout_ = 0;
    /**
     * timeout is required (bit 0x10). A 0 set explicitly counts as present, unlike the 0 from the
     * initializer.
     */
    private boolean hasTimeout() {
      return ((presenceBits & 0x00000010) == 0x00000010);
    }
    public final int getTimeout() {
      return timeout_;
    }
    public final void setTimeout(final int value) {
      assertMutable();
      presenceBits |= 0x00000010;
      timeout_ = value;
    }

    private void clearTimeout() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000010);
      timeout_ = 0;
    }

    // optional string dnsServer = 6;
    private java.lang.String dnsServer_ = "";
    /**
     * dnsServer is optional. clearDnsServer restores "" from the default instance.
     */
    private boolean hasDnsServer() {
      return ((presenceBits & 0x00000020) == 0x00000020);
    }
    private String getDnsServer() {
      return dnsServer_;
    }
    private void setDnsServer(final String value) {
      assertMutable();
      presenceBits |= 0x00000020;
      dnsServer_ = value;
    }
    private void clearDnsServer() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000020);
      dnsServer_ = getDefaultInstance().getDnsServer();
    }

    // optional int32 mtu = 7;
    private int mtu_ = 0;
    /**
     * mtu defaults only through the initializer's 0. Setting 0 still raises bit 0x40 and writes
     * field 7.
     */
    private boolean hasMtu() {
      return ((presenceBits & 0x00000040) == 0x00000040);
    }
    private int getMtu() {
      return mtu_;
    }
    private void setMtu(final int value) {
      assertMutable();
      presenceBits |= 0x00000040;
      mtu_ = value;
    }
    private void clearMtu() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000040);
      mtu_ = 0;
    }

    // required string route = 8;
    private java.lang.String route_ = "";
    /**
     * route is required (bit 0x80), the last of the five checks in isInitialized.
     */
    private boolean hasRoute() {
      return ((presenceBits & 0x00000080) == 0x00000080);
    }
    public final String getRoute() {
      return route_;
    }
    public final void setRoute(final String value) {
      assertMutable();
      presenceBits |= 0x00000080;
      route_ = value;
    }

    private void clearRoute() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000080);
      route_ = getDefaultInstance().getRoute();
    }

    // optional string domain = 9;
    private java.lang.String domain_ = "";
    private boolean hasDomain() {
      return ((presenceBits & 0x00000100) == 0x00000100);
    }
    public final String getDomain() {
      return domain_;
    }
    public final void setDomain(final String value) {
      assertMutable();
      presenceBits |= 0x00000100;
      domain_ = value;
    }

    private void clearDomain() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000100);
      domain_ = getDefaultInstance().getDomain();
    }

    // optional bool enabled = 10 [default = true];
    private boolean enabled_ = true;
    /**
     * enabled_ starts true with bit 0x200 clear, so getEnabled returns true on a fresh message
     * while writeTo omits field 10.
     */
    private boolean hasEnabled() {
      return ((presenceBits & 0x00000200) == 0x00000200);
    }
    public final boolean getEnabled() {
      return enabled_;
    }
    public final void setEnabled(final boolean value) {
      assertMutable();
      presenceBits |= 0x00000200;
      enabled_ = value;
    }

    private void clearEnabled() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000200);
      enabled_ = true;
    }

    // optional WebpMode webpMode = 11 [default = WEBP_NONE];
    private MtunnelMessages.WebpMode webpMode_;
    private boolean hasWebpMode() {
      return ((presenceBits & 0x00000400) == 0x00000400);
    }
    private MtunnelMessages.WebpMode getWebpMode() {
      return webpMode_;
    }
    /**
     * Null throws NullPointerException. mergeFrom passes only the non-null values from
     * WebpMode.forNumber.
     */
    public final void setWebpMode(final MtunnelMessages.WebpMode value) {
      assertMutable();
      if (value == null) {
        throw new NullPointerException();
      }
      presenceBits |= 0x00000400;
      webpMode_ = value;
    }
    private void clearWebpMode() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000400);
      // Restores WebpMode.NONE, wire number 0, the same value resetDefaults gives.
      webpMode_ = MtunnelMessages.WebpMode.NONE;
    }

    // optional bool reconnect = 12 [default = true];
    private boolean reconnect_ = true;
    private boolean hasReconnect() {
      return ((presenceBits & 0x00000800) == 0x00000800);
    }
    public final boolean getReconnect() {
      return reconnect_;
    }
    public final void setReconnect(final boolean value) {
      assertMutable();
      presenceBits |= 0x00000800;
      reconnect_ = value;
    }

    private void clearReconnect() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00000800);
      reconnect_ = true;
    }

    // optional SpdyVersion spdyVersion = 13 [default = SPDY3];
    private MtunnelMessages.SpdyVersion spdyVersion_;
    /**
     * Bit 0x1000. spdyVersion_ itself starts as SPDY3 from resetDefaults.
     */
    private boolean hasSpdyVersion() {
      return ((presenceBits & 0x00001000) == 0x00001000);
    }
    public final MtunnelMessages.SpdyVersion getSpdyVersion() {
      return spdyVersion_;
    }
    public final void setSpdyVersion(final MtunnelMessages.SpdyVersion value) {
        assertMutable();
      if (value == null) {
        throw new NullPointerException();
      }
      presenceBits |= 0x00001000;
      spdyVersion_ = value;
    }

    private void clearSpdyVersion() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00001000);
      // SPDY3 has number 3. No constant has number 0, so this default is not the zero value.
      spdyVersion_ = MtunnelMessages.SpdyVersion.SPDY3;
    }

    // optional int32 workers = 14 [default = 1];
    private int workers_ = 1;
    /**
     * workers_ starts at 1 without its bit, so getWorkers reports 1 even when field 14 was never
     * received.
     */
    private boolean hasWorkers() {
      return ((presenceBits & 0x00002000) == 0x00002000);
    }
    public final int getWorkers() {
      return workers_;
    }
    /**
     * No lower bound: 0 or negative worker counts are stored as given.
     */
    public final void setWorkers(final int value) {
      assertMutable();
      presenceBits |= 0x00002000;
      workers_ = value;
    }

    private void clearWorkers() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00002000);
      workers_ = 1;
    }

    // optional bool tcpNoDelay = 15 [default = true];
    private boolean tcpNoDelay_ = true;
    private boolean hasTcpNoDelay() {
      return ((presenceBits & 0x00004000) == 0x00004000);
    }
    public final boolean getTcpNoDelay() {
      return tcpNoDelay_;
    }
    public final void setTcpNoDelay(final boolean value) {
      assertMutable();
      presenceBits |= 0x00004000;
      tcpNoDelay_ = value;
    }

    private void clearTcpNoDelay() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00004000);
      tcpNoDelay_ = true;
    }

    // optional bool verbose = 16 [default = false];
    private boolean verbose_ = false;
    private boolean hasVerbose() {
      return ((presenceBits & 0x00008000) == 0x00008000);
    }
    public final boolean getVerbose() {
      return verbose_;
    }
    public final void setVerbose(final boolean value) {
      assertMutable();
      presenceBits |= 0x00008000;
      verbose_ = value;
    }

    private void clearVerbose() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00008000);
      verbose_ = false;
    }

    // optional CompressionLevel compression = 17 [default = MEDIUM];
    private MtunnelMessages.CompressionLevel compression_;
    /**
     * Bit 0x10000. The value starts as MEDIUM from resetDefaults, as in UserInfo.
     */
    private boolean hasCompression() {
      return ((presenceBits & 0x00010000) == 0x00010000);
    }
    public final MtunnelMessages.CompressionLevel getCompression() {
      return compression_;
    }
    public final void setCompression(final MtunnelMessages.CompressionLevel value) {
        assertMutable();
      if (value == null) {
        throw new NullPointerException();
      }
      presenceBits |= 0x00010000;
      compression_ = value;
    }

    private void clearCompression() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00010000);
      compression_ = MtunnelMessages.CompressionLevel.MEDIUM;
    }

    // optional string proxyUrl = 18;
    private java.lang.String proxyUrl_ = "";
    /**
     * Bit 0x20000 is the last bit that follows field - 1. The repeated fields 21 and 22 come next
     * and have no presence bits.
     */
    private boolean hasProxyUrl() {
      return ((presenceBits & 0x00020000) == 0x00020000);
    }
    public final String getProxyUrl() {
      return proxyUrl_;
    }
    public final void setProxyUrl(final String value) {
      assertMutable();
      presenceBits |= 0x00020000;
      proxyUrl_ = value;
    }

    private void clearProxyUrl() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00020000);
      proxyUrl_ = getDefaultInstance().getProxyUrl();
    }

    // repeated int32 intValue = 21;
    private int[] intValues_ = new int[0];
    /**
     * Used slots in intValues_. writeTo and getSerializedSize stop at this count, and the array
     * may be longer after removals or clears.
     */
    private int intValueCount;
    private int getIntValueCount() {
      return intValueCount;
    }
    private int getIntValue(final int index) {
      return intValues_[index];
    }
    /**
     * Reallocates whenever the requested capacity is at least the current length, to exactly that
     * capacity, copying the used slots. From empty, two adds reallocate to length 1 and then to
     * length 2, so after adds alone the length equals the count.
     */
    private void ensureIntCapacity(final int capacity) {
        if (capacity >= intValues_.length) {
            final int[] newElements = new int[capacity];
            System.arraycopy(intValues_, 0, newElements, 0, intValueCount);
            intValues_ = newElements;
        }
    }
    /**
     * Writes straight into the array. The index is not checked against intValueCount, and one at
     * or past the array length throws ArrayIndexOutOfBoundsException.
     */
    private void setIntValue(final int index, final int value) {
      assertMutable();
      intValues_[index] = value;
    }
    /**
     * Appends after the used slots. mergeFrom calls it for unpacked elements (tag 168) and for
     * each element of a packed run (tag 170), so both encodings append in input order.
     */
    private void addIntValue(final int value) {
        assertMutable();
        ensureIntCapacity(intValueCount + 1);
        intValues_[intValueCount++] = value;
    }
    /**
     * Both indexes must lie inside the array; they are not checked against the count.
     */
    private void swapIntValues(final int index1, final int index2) {
        assertMutable();
        final int tmp = intValues_[index1];
        intValues_[index1] = intValues_[index2];
        intValues_[index2] = tmp;
    }
    /**
     * Zeroes the freed slot and lowers the count, and does nothing on an empty list. The array
     * keeps its length.
     */
    private void removeLastIntValue() {
        assertMutable();
        if (intValueCount > 0) {
            intValues_[--intValueCount] = 0;
        }
    }
    /**
     * Zeroes slots from the end down until the count is 0. The array keeps its length.
     */
    private void clearIntValues() {
        assertMutable();
        while (intValueCount > 0) {
            intValues_[--intValueCount] = 0;
        }
    }

    // repeated string stringValue = 22;
    private java.lang.String[] stringValues_ = new String[0];
    /**
     * Used slots in stringValues_, the bound that writeTo and getSerializedSize use;
     * getStringValue does not check it.
     */
    private int stringValueCount;
    public final int getStringValueCount() {
      return stringValueCount;
    }
    public final String getStringValue(final int index) {
      return stringValues_[index];
    }
    /**
     * Same growth rule as ensureIntCapacity: an exact-size reallocation whenever the requested
     * capacity is at least the current length.
     */
    private void ensureStringCapacity(final int capacity) {
        if (capacity >= stringValues_.length) {
            final String[] newElements = new String[capacity];
            System.arraycopy(stringValues_, 0, newElements, 0, stringValueCount);
            stringValues_ = newElements;
        }
    }
    private void setStringValue(final int index, final String value) {
      assertMutable();
      stringValues_[index] = value;
    }
    /**
     * Public appender, also used by mergeFrom for tag 178.
     */
    public final void addStringValue(final String value) {
        assertMutable();
        ensureStringCapacity(stringValueCount + 1);
        stringValues_[stringValueCount++] = value;
    }
    private void swapStringValues(final int index1, final int index2) {
        assertMutable();
        final String tmp = stringValues_[index1];
        stringValues_[index1] = stringValues_[index2];
        stringValues_[index2] = tmp;
    }
    /**
     * Freed slots are set to "" rather than null, so the loops in equals and hashCode, which call
     * methods on every array slot, never meet null from a removal.
     */
    private void removeLastStringValue() {
        assertMutable();
        if (stringValueCount > 0) {
            stringValues_[--stringValueCount] = "";
        }
    }
    private void clearStringValues() {
        assertMutable();
        while (stringValueCount > 0) {
            stringValues_[--stringValueCount] = "";
        }
    }

    // optional bool ipv6Allowed = 25 [default = true];
    private boolean ipv6Allowed_ = true;
    /**
     * Field 25 takes bit 20 (0x00100000), and each following singular field up to 33 takes the
     * next bit, so interfaceName (33) is 0x08000000.
     */
    private boolean hasIpv6Allowed() {
      return ((presenceBits & 0x00100000) == 0x00100000);
    }
    private boolean getIpv6Allowed() {
      return ipv6Allowed_;
    }
    private void setIpv6Allowed(final boolean value) {
      assertMutable();
      presenceBits |= 0x00100000;
      ipv6Allowed_ = value;
    }
    private void clearIpv6Allowed() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00100000);
      ipv6Allowed_ = true;
    }

    // optional bool bypassLocal = 26 [default = false];
    private boolean bypassLocal_ = false;
    private boolean hasBypassLocal() {
      return ((presenceBits & 0x00200000) == 0x00200000);
    }
    public final boolean getBypassLocal() {
      return bypassLocal_;
    }
    public final void setBypassLocal(final boolean value) {
      assertMutable();
      presenceBits |= 0x00200000;
      bypassLocal_ = value;
    }

    private void clearBypassLocal() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00200000);
      bypassLocal_ = false;
    }

    // optional string serverName = 28;
    private java.lang.String serverName_ = "";
    private boolean hasServerName() {
      return ((presenceBits & 0x00400000) == 0x00400000);
    }
    public final String getServerName() {
      return serverName_;
    }
    public final void setServerName(final String value) {
      assertMutable();
      presenceBits |= 0x00400000;
      serverName_ = value;
    }

    private void clearServerName() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00400000);
      serverName_ = getDefaultInstance().getServerName();
    }

    // optional bool keepAlive = 29 [default = true];
    private boolean keepAlive_ = true;
    private boolean hasKeepAlive() {
      return ((presenceBits & 0x00800000) == 0x00800000);
    }
    private boolean getKeepAlive() {
      return keepAlive_;
    }
    private void setKeepAlive(final boolean value) {
      assertMutable();
      presenceBits |= 0x00800000;
      keepAlive_ = value;
    }
    private void clearKeepAlive() {
        assertMutable();
      presenceBits = (presenceBits & ~0x00800000);
      keepAlive_ = true;
    }

    // optional bool fastOpen = 30 [default = true];
    private boolean fastOpen_ = true;
    private boolean hasFastOpen() {
      return ((presenceBits & 0x01000000) == 0x01000000);
    }
    private boolean getFastOpen() {
      return fastOpen_;
    }
    private void setFastOpen(final boolean value) {
      assertMutable();
      presenceBits |= 0x01000000;
      fastOpen_ = value;
    }
    private void clearFastOpen() {
        assertMutable();
      presenceBits = (presenceBits & ~0x01000000);
      fastOpen_ = true;
    }

    // optional string authToken = 31;
    private java.lang.String authToken_ = "";
    private boolean hasAuthToken() {
      return ((presenceBits & 0x02000000) == 0x02000000);
    }
    public final String getAuthToken() {
      return authToken_;
    }
    public final void setAuthToken(final String value) {
      assertMutable();
      presenceBits |= 0x02000000;
      authToken_ = value;
    }

    private void clearAuthToken() {
        assertMutable();
      presenceBits = (presenceBits & ~0x02000000);
      authToken_ = getDefaultInstance().getAuthToken();
    }

    // optional LogLevel logLevel = 32 [default = LOG_NONE];
    private MtunnelMessages.LogLevel logLevel_;
    /**
     * logLevel_ starts as LogLevel.NONE, wire number 4, from resetDefaults. Its presence bit is
     * 0x04000000.
     */
    private boolean hasLogLevel() {
      return ((presenceBits & 0x04000000) == 0x04000000);
    }
    private MtunnelMessages.LogLevel getLogLevel() {
      return logLevel_;
    }
    public final void setLogLevel(final MtunnelMessages.LogLevel value) {
        assertMutable();
      if (value == null) {
        throw new NullPointerException();
      }
      presenceBits |= 0x04000000;
      logLevel_ = value;
    }

    private void clearLogLevel() {
        assertMutable();
      presenceBits = (presenceBits & ~0x04000000);
      logLevel_ = MtunnelMessages.LogLevel.NONE;
    }

    // optional string interfaceName = 33;
    private java.lang.String interfaceName_ = "";
    private boolean hasInterfaceName() {
      return ((presenceBits & 0x08000000) == 0x08000000);
    }
    private String getInterfaceName() {
      return interfaceName_;
    }
    public final void setInterfaceName(final String value) {
      assertMutable();
      presenceBits |= 0x08000000;
      interfaceName_ = value;
    }
    private void clearInterfaceName() {
        assertMutable();
      presenceBits = (presenceBits & ~0x08000000);
      interfaceName_ = getDefaultInstance().getInterfaceName();
    }

    // repeated string excludedDomain = 34;
    private java.lang.String[] excludedDomains_ = new String[0];
    /**
     * Count of used slots in excludedDomains_. This field has no presence bit and is written once
     * per used slot as field 34.
     */
    private int excludedDomainCount;
    private int getExcludedDomainCount() {
      return excludedDomainCount;
    }
    private String getExcludedDomain(final int index) {
      return excludedDomains_[index];
    }
    /**
     * Same exact-size growth as the other two repeated fields.
     */
    private void ensureExcludedDomainCapacity(final int capacity) {
        if (capacity >= excludedDomains_.length) {
            final String[] newElements = new String[capacity];
            System.arraycopy(excludedDomains_, 0, newElements, 0, excludedDomainCount);
            excludedDomains_ = newElements;
        }
    }
    /**
     * The index is not checked against excludedDomainCount, only against the array length.
     */
    private void setExcludedDomain(final int index, final String value) {
      assertMutable();
      excludedDomains_[index] = value;
    }
    /**
     * Appends after the used slots; mergeFrom calls it for tag 274.
     */
    private void addExcludedDomain(final String value) {
        assertMutable();
        ensureExcludedDomainCapacity(excludedDomainCount + 1);
        excludedDomains_[excludedDomainCount++] = value;
    }
    private void swapExcludedDomains(final int index1, final int index2) {
        assertMutable();
        final String tmp = excludedDomains_[index1];
        excludedDomains_[index1] = excludedDomains_[index2];
        excludedDomains_[index2] = tmp;
    }
    /**
     * Sets the freed slot to "" and lowers the count, and does nothing when the list is empty.
     */
    private void removeLastExcludedDomain() {
        assertMutable();
        if (excludedDomainCount > 0) {
            excludedDomains_[--excludedDomainCount] = "";
        }
    }
    private void clearExcludedDomains() {
        assertMutable();
        while (excludedDomainCount > 0) {
            excludedDomains_[--excludedDomainCount] = "";
        }
    }

    // optional int32 dnsPort = 35;
    private int dnsPort_ = 0;
    /**
     * dnsPort (field 35) takes 0x20000000, bit 29. excludedDomain, between fields 33 and 35, is
     * repeated and has no bit.
     */
    private boolean hasDnsPort() {
      return ((presenceBits & 0x20000000) == 0x20000000);
    }
    public final int getDnsPort() {
      return dnsPort_;
    }
    public final void setDnsPort(final int value) {
      assertMutable();
      presenceBits |= 0x20000000;
      dnsPort_ = value;
    }

    private void clearDnsPort() {
        assertMutable();
      presenceBits = (presenceBits & ~0x20000000);
      dnsPort_ = 0;
    }

    // optional bool autoStart = 36 [default = false];
    private boolean autoStart_ = false;
    private boolean hasAutoStart() {
      return ((presenceBits & 0x40000000) == 0x40000000);
    }
    public final boolean getAutoStart() {
      return autoStart_;
    }
    public final void setAutoStart(final boolean value) {
      assertMutable();
      presenceBits |= 0x40000000;
      autoStart_ = value;
    }

    private void clearAutoStart() {
        assertMutable();
      presenceBits = (presenceBits & ~0x40000000);
      autoStart_ = false;
    }

    // optional string certPath = 37;
    private java.lang.String certPath_ = "";
    /**
     * certPath uses 0x80000000, which as an int is Integer.MIN_VALUE, the sign bit. The
     * mask-and-compare test works the same way, and this fills presenceBits.
     */
    private boolean hasCertPath() {
      return ((presenceBits & 0x80000000) == 0x80000000);
    }
    public final String getCertPath() {
      return certPath_;
    }
    public final void setCertPath(final String value) {
      assertMutable();
      presenceBits |= 0x80000000;
      certPath_ = value;
    }

    private void clearCertPath() {
        assertMutable();
      presenceBits = (presenceBits & ~0x80000000);
      certPath_ = getDefaultInstance().getCertPath();
    }

    /**
     * Returns 16, from the field initializer, until setBufferSize is called; hasBufferSize stays
     * false meanwhile.
     */
    public final int getBufferSize() {
        return bufferSize_;
    }

    // optional int32 bufferSize = 38 [default = 16];
    private int bufferSize_ = 16;
    /**
     * Fields 38 onward use extraPresenceBits, starting again at 0x1. Bit n is field 38 + n, so
     * sdkEnabled (46) is 0x100.
     */
    private boolean hasBufferSize() {
      return ((extraPresenceBits & 0x00000001) == 0x00000001);
    }
    public final void setBufferSize(final int value) {
      assertMutable();
      extraPresenceBits |= 0x00000001;
      bufferSize_ = value;
    }

    private void clearBufferSize() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000001);
      bufferSize_ = 16;
    }

    // optional string proxyAuth = 39;
    private java.lang.String proxyAuth_ = "";
    private boolean hasProxyAuth() {
      return ((extraPresenceBits & 0x00000002) == 0x00000002);
    }
    private String getProxyAuth() {
      return proxyAuth_;
    }
    public final void setProxyAuth(final String value) {
      assertMutable();
      extraPresenceBits |= 0x00000002;
      proxyAuth_ = value;
    }
    private void clearProxyAuth() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000002);
      proxyAuth_ = getDefaultInstance().getProxyAuth();
    }

    // optional int32 retryCount = 40 [default = 0];
    private int retryCount_ = 0;
    private boolean hasRetryCount() {
      return ((extraPresenceBits & 0x00000004) == 0x00000004);
    }
    private int getRetryCount() {
      return retryCount_;
    }
    /**
     * No range check. A negative retry count is stored and costs ten bytes as int32.
     */
    public final void setRetryCount(final int value) {
      assertMutable();
      extraPresenceBits |= 0x00000004;
      retryCount_ = value;
    }

    private void clearRetryCount() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000004);
      retryCount_ = 0;
    }

    // optional string logFile = 41;
    private java.lang.String logFile_ = "";
    private boolean hasLogFile() {
      return ((extraPresenceBits & 0x00000008) == 0x00000008);
    }
    public final String getLogFile() {
      return logFile_;
    }
    public final void setLogFile(final String value) {
      assertMutable();
      extraPresenceBits |= 0x00000008;
      logFile_ = value;
    }
    private void clearLogFile() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000008);
      logFile_ = getDefaultInstance().getLogFile();
    }

    // optional int32 listenPort = 42 [default = 8081];
    private int listenPort_ = 8081;
    /**
     * listenPort_ starts at 8081 with its bit clear, so getListenPort reports 8081 while writeTo
     * omits field 42.
     */
    private boolean hasListenPort() {
      return ((extraPresenceBits & 0x00000010) == 0x00000010);
    }
    public final int getListenPort() {
      return listenPort_;
    }
    public final void setListenPort(final int value) {
      assertMutable();
      extraPresenceBits |= 0x00000010;
      listenPort_ = value;
    }

    private void clearListenPort() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000010);
      listenPort_ = 8081;
    }

    // optional int32 idleTimeout = 43 [default = 0];
    private int idleTimeout_ = 0;
    private boolean hasIdleTimeout() {
      return ((extraPresenceBits & 0x00000020) == 0x00000020);
    }
    private int getIdleTimeout() {
      return idleTimeout_;
    }
    public final void setIdleTimeout(final int value) {
      assertMutable();
      extraPresenceBits |= 0x00000020;
      idleTimeout_ = value;
    }
    private void clearIdleTimeout() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000020);
      idleTimeout_ = 0;
    }

    // optional int32 maxConnections = 44 [default = 0];
    private int maxConnections_ = 0;
    private boolean hasMaxConnections() {
      return ((extraPresenceBits & 0x00000040) == 0x00000040);
    }
    public final int getMaxConnections() {
      return maxConnections_;
    }
    public final void setMaxConnections(final int value) {
      assertMutable();
      extraPresenceBits |= 0x00000040;
      maxConnections_ = value;
    }

    private void clearMaxConnections() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000040);
      maxConnections_ = 0;
    }

    // optional int32 threadPriority = 45 [default = 1];
    private int threadPriority_ = 1;
    /**
     * threadPriority_ starts at 1, and set values get no range check.
     */
    private boolean hasThreadPriority() {
      return ((extraPresenceBits & 0x00000080) == 0x00000080);
    }
    private int getThreadPriority() {
      return threadPriority_;
    }
    public final void setThreadPriority(final int value) {
      assertMutable();
      extraPresenceBits |= 0x00000080;
      threadPriority_ = value;
    }
    private void clearThreadPriority() {
        assertMutable();
      extraPresenceBits = (extraPresenceBits & ~0x00000080);
      threadPriority_ = 1;
    }

    // optional bool sdkEnabled = 46 [default = true];
    private boolean sdkEnabled_ = true;
    /**
     * Bit 0x100 of extraPresenceBits, the highest presence bit this message uses.
     */
    private boolean hasSdkEnabled() {
      return ((extraPresenceBits & 0x00000100) == 0x00000100);
    }
    public final boolean getSdkEnabled() {
      return sdkEnabled_;
    }
    public final void setSdkEnabled(final boolean value) {
      assertMutable();
      extraPresenceBits |= 0x00000100;
      sdkEnabled_ = value;
    }

    // Sets enum defaults without marking the fields as present.
    private void resetDefaults() {
      // These five enum fields are the only ones without field initializers. Both the public
      // constructor and the static block call this, so they hold constants rather than null.
      mode_ = MtunnelMessages.TunnelMode.SDK;
      webpMode_ = MtunnelMessages.WebpMode.NONE;
      spdyVersion_ = MtunnelMessages.SpdyVersion.SPDY3;
      compression_ = MtunnelMessages.CompressionLevel.MEDIUM;
      logLevel_ = MtunnelMessages.LogLevel.NONE;
    }
    /**
     * Checks the five required bits in turn (host 0x2, port 0x4, secret 0x8, timeout 0x10, route
     * 0x80) and returns false at the first one that is clear. Values are not checked: an empty
     * host or port 0 passes once set.
     */
    @Override
    public final boolean isInitialized() {
      if (!hasHost()) {
        return false;
      }
      if (!hasPort()) {
        return false;
      }
      if (!hasSecret()) {
        return false;
      }
      if (!hasTimeout()) {
        return false;
      }
      if (!hasRoute()) {
        return false;
      }
      return true;
    }

/**
 * Writes the present singular fields and every used slot of the repeated fields in ascending field
 * number. Repeated fields need no bit: a count of zero writes nothing for them.
 */
@Override
public final void writeTo(final CodedOutputStream output)
                    throws java.io.IOException {
  // mode is written only once setMode or mergeFrom has set it, even though mode_ holds SDK from
  // the start.
  if (hasMode()) {
    output.writeEnum(1, mode_.getNumber());
  }
  if (hasHost()) {
    output.writeString(2, host_);
  }
  if (hasPort()) {
    output.writeInt32(3, port_);
  }
  if (hasSecret()) {
    output.writeString(4, secret_);
  }
  if (hasTimeout()) {
    output.writeInt32(5, timeout_);
  }
  if (hasDnsServer()) {
    output.writeString(6, dnsServer_);
  }
  if (hasMtu()) {
    output.writeInt32(7, mtu_);
  }
  if (hasRoute()) {
    output.writeString(8, route_);
  }
  if (hasDomain()) {
    output.writeString(9, domain_);
  }
  if (hasEnabled()) {
    output.writeBool(10, enabled_);
  }
  if (hasWebpMode()) {
    output.writeEnum(11, webpMode_.getNumber());
  }
  if (hasReconnect()) {
    output.writeBool(12, reconnect_);
  }
  if (hasSpdyVersion()) {
    output.writeEnum(13, spdyVersion_.getNumber());
  }
  if (hasWorkers()) {
    output.writeInt32(14, workers_);
  }
  if (hasTcpNoDelay()) {
    output.writeBool(15, tcpNoDelay_);
  }
  if (hasVerbose()) {
    output.writeBool(16, verbose_);
  }
  if (hasCompression()) {
    output.writeEnum(17, compression_.getNumber());
  }
  if (hasProxyUrl()) {
    output.writeString(18, proxyUrl_);
  }
  // Repeated ints are written unpacked, one tag 168 per element, although mergeFrom also accepts
  // the packed tag 170.
  for (int i = 0; i < intValueCount; i++) {
      output.writeInt32(21, intValues_[i]);
  }
      for (int i = 0; i < stringValueCount; i++) {
        output.writeString(22, stringValues_[i]);
      }
  if (hasIpv6Allowed()) {
    output.writeBool(25, ipv6Allowed_);
  }
  if (hasBypassLocal()) {
    output.writeBool(26, bypassLocal_);
  }
  if (hasServerName()) {
    output.writeString(28, serverName_);
  }
  if (hasKeepAlive()) {
    output.writeBool(29, keepAlive_);
  }
  if (hasFastOpen()) {
    output.writeBool(30, fastOpen_);
  }
  if (hasAuthToken()) {
    output.writeString(31, authToken_);
  }
  if (hasLogLevel()) {
    output.writeEnum(32, logLevel_.getNumber());
  }
  if (hasInterfaceName()) {
    output.writeString(33, interfaceName_);
  }
  // Written between fields 33 and 35, so the output stays in field-number order.
  for (int i = 0; i < excludedDomainCount; i++) {
      output.writeString(34, excludedDomains_[i]);
  }
  if (hasDnsPort()) {
    output.writeInt32(35, dnsPort_);
  }
  if (hasAutoStart()) {
    output.writeBool(36, autoStart_);
  }
  if (hasCertPath()) {
    output.writeString(37, certPath_);
  }
  // The first field read from extraPresenceBits.
  if (hasBufferSize()) {
    output.writeInt32(38, bufferSize_);
  }
  if (hasProxyAuth()) {
    output.writeString(39, proxyAuth_);
  }
  if (hasRetryCount()) {
    output.writeInt32(40, retryCount_);
  }
  if (hasLogFile()) {
    output.writeString(41, logFile_);
  }
  if (hasListenPort()) {
    output.writeInt32(42, listenPort_);
  }
  if (hasIdleTimeout()) {
    output.writeInt32(43, idleTimeout_);
  }
  if (hasMaxConnections()) {
    output.writeInt32(44, maxConnections_);
  }
  if (hasThreadPriority()) {
    output.writeInt32(45, threadPriority_);
  }
  if (hasSdkEnabled()) {
    // Field 46 is the last one written. Tags that mergeFrom skipped are not kept, so they are
    // never written back.
    output.writeBool(46, sdkEnabled_);
  }
}

/**
 * Must count exactly what writeTo writes. Every guard and field number here mirrors the writer,
 * so a field added there needs a matching term here.
 */
@Override
public final int getSerializedSize() {
  // Example: only host "ab" and port 443 present. computeStringSize(2, "ab") is 1 + 1 + 2 = 4, and
  // 443 needs two varint bytes, so computeInt32Size(3, 443) is 1 + 2 = 3, and size is 7.
  int size = 0;
  if (hasMode()) {
    size += CodedOutputStream
      .computeEnumSize(1, mode_.getNumber());
  }
  if (hasHost()) {
    size += CodedOutputStream
      .computeStringSize(2, host_);
  }
  if (hasPort()) {
    size += CodedOutputStream
      .computeInt32Size(3, port_);
  }
  if (hasSecret()) {
    size += CodedOutputStream
      .computeStringSize(4, secret_);
  }
  if (hasTimeout()) {
    size += CodedOutputStream
      .computeInt32Size(5, timeout_);
  }
  if (hasDnsServer()) {
    size += CodedOutputStream
      .computeStringSize(6, dnsServer_);
  }
  if (hasMtu()) {
    size += CodedOutputStream
      .computeInt32Size(7, mtu_);
  }
  if (hasRoute()) {
    size += CodedOutputStream
      .computeStringSize(8, route_);
  }
  if (hasDomain()) {
    size += CodedOutputStream
      .computeStringSize(9, domain_);
  }
  if (hasEnabled()) {
    size += CodedOutputStream
      .computeBoolSize(10, enabled_);
  }
  if (hasWebpMode()) {
    size += CodedOutputStream
      .computeEnumSize(11, webpMode_.getNumber());
  }
  if (hasReconnect()) {
    size += CodedOutputStream
      .computeBoolSize(12, reconnect_);
  }
  if (hasSpdyVersion()) {
    size += CodedOutputStream
      .computeEnumSize(13, spdyVersion_.getNumber());
  }
  if (hasWorkers()) {
    size += CodedOutputStream
      .computeInt32Size(14, workers_);
  }
  if (hasTcpNoDelay()) {
    size += CodedOutputStream
      .computeBoolSize(15, tcpNoDelay_);
  }
  // Field 16's tag, 128, is the first to need two varint bytes, so from here on each present bool
  // costs 3 bytes rather than 2.
  if (hasVerbose()) {
    size += CodedOutputStream
      .computeBoolSize(16, verbose_);
  }
  if (hasCompression()) {
    size += CodedOutputStream
      .computeEnumSize(17, compression_.getNumber());
  }
  if (hasProxyUrl()) {
    size += CodedOutputStream
      .computeStringSize(18, proxyUrl_);
  }
  {
    // Field 21's tag, 168, needs two varint bytes, hence 2 per element below. For values 1 and 300
    // the data is 1 + 2 = 3 and the tags 2 * 2 = 4, total 7, matching the unpacked output of
    // writeTo.
    int dataSize = 0;
    for (int i = 0; i < intValueCount; i++) {
      dataSize += CodedOutputStream.computeInt32SizeNoTag(intValues_[i]);
    }
    size += dataSize;
    size += 2 * intValueCount;
  }

    {
      // Tag 178 also needs two bytes. Each string adds its length varint plus its UTF-8 bytes:
      // "ab" gives 1 + 2 = 3 data bytes and 2 tag bytes.
      int dataSize = 0;
      for (int i = 0; i < stringValueCount; i++) {
        dataSize += CodedOutputStream.computeStringSizeNoTag(stringValues_[i]);
      }
      size += dataSize;
      size += 2 * stringValueCount;
    }
  if (hasIpv6Allowed()) {
    size += CodedOutputStream
      .computeBoolSize(25, ipv6Allowed_);
  }
  if (hasBypassLocal()) {
    size += CodedOutputStream
      .computeBoolSize(26, bypassLocal_);
  }
  if (hasServerName()) {
    size += CodedOutputStream
      .computeStringSize(28, serverName_);
  }
  if (hasKeepAlive()) {
    size += CodedOutputStream
      .computeBoolSize(29, keepAlive_);
  }
  if (hasFastOpen()) {
    size += CodedOutputStream
      .computeBoolSize(30, fastOpen_);
  }
  if (hasAuthToken()) {
    size += CodedOutputStream
      .computeStringSize(31, authToken_);
  }
  if (hasLogLevel()) {
    size += CodedOutputStream
      .computeEnumSize(32, logLevel_.getNumber());
  }
  if (hasInterfaceName()) {
    size += CodedOutputStream
      .computeStringSize(33, interfaceName_);
  }
  {
    // Tag 274 for field 34 needs two varint bytes as well.
    int dataSize = 0;
    for (int i = 0; i < excludedDomainCount; i++) {
      dataSize += CodedOutputStream.computeStringSizeNoTag(excludedDomains_[i]);
    }
    size += dataSize;
    size += 2 * excludedDomainCount;
  }
  if (hasDnsPort()) {
    size += CodedOutputStream
      .computeInt32Size(35, dnsPort_);
  }
  if (hasAutoStart()) {
    size += CodedOutputStream
      .computeBoolSize(36, autoStart_);
  }
  if (hasCertPath()) {
    size += CodedOutputStream
      .computeStringSize(37, certPath_);
  }
  if (hasBufferSize()) {
    size += CodedOutputStream
      .computeInt32Size(38, bufferSize_);
  }
  if (hasProxyAuth()) {
    size += CodedOutputStream
      .computeStringSize(39, proxyAuth_);
  }
  if (hasRetryCount()) {
    size += CodedOutputStream
      .computeInt32Size(40, retryCount_);
  }
  if (hasLogFile()) {
    size += CodedOutputStream
      .computeStringSize(41, logFile_);
  }
  if (hasListenPort()) {
    size += CodedOutputStream
      .computeInt32Size(42, listenPort_);
  }
  if (hasIdleTimeout()) {
    size += CodedOutputStream
      .computeInt32Size(43, idleTimeout_);
  }
  if (hasMaxConnections()) {
    size += CodedOutputStream
      .computeInt32Size(44, maxConnections_);
  }
  if (hasThreadPriority()) {
    size += CodedOutputStream
      .computeInt32Size(45, threadPriority_);
  }
  if (hasSdkEnabled()) {
    size += CodedOutputStream
      .computeBoolSize(46, sdkEnabled_);
  }
  // A message with no present fields and empty repeated fields gives 0, as writeTo then writes
  // nothing.
  return size;

}

  /**
   * Required fields are not verified here either. A stream lacking host or port yields a Settings
   * whose isInitialized() is false.
   */
  private static MtunnelMessages.Settings parseFromStream(final InputStream input)
                                    throws IOException {
    final CodedInputStream codedInput = CodedInputStream.newInstance(input);
    final MtunnelMessages.Settings result = new MtunnelMessages.Settings();
    result.mergeFrom(codedInput);
    return result;
  }
  /**
   * Like parseFromStream, but on a CodedInputStream the caller already holds. Reading starts at
   * its position, and required fields are not checked.
   */
  private static MtunnelMessages.Settings parseFromInput(final CodedInputStream input)
        throws IOException {
    final MtunnelMessages.Settings result = new MtunnelMessages.Settings();
    result.mergeFrom(input);
    return result;
  }


  /**
   * New Settings with all defaults and both presence words at 0. Nothing is copied from this
   * instance.
   */
  @Override
  public final com.google.a.g newMessageForType() {
      return new Settings();
  }

  @Override
  public final void mergeFrom(final CodedInputStream input)
      throws java.io.IOException {
      // assertMutable is called before reading. Singular fields keep the last value seen, repeated
      // ones append, and fields missing from the input keep whatever this instance already held.
      assertMutable();
      while (true) {
          final int tag = input.readTag();
          // Only the listed tags are read. Field 21 is the one field accepted under two wire
          // types, 168 and 170.
          switch (tag) {
              // readTag gives 0 at the end of the input or at a pushed limit, which ends the
              // merge.
              case 0:
                  return;
              // Tag 8 is (1 << 3) | 0, the mode varint. Numbers other than 0, 1 and 2 give
              // null from TunnelMode.forNumber and are skipped.
              case 8: {
                  final int rawValue = input.readEnum();
                  final MtunnelMessages.TunnelMode value = MtunnelMessages.TunnelMode.forNumber(rawValue);
                  if (value != null) {
                      setMode(value);
                  }
                  break;
              }
              // Tag 18 is (2 << 3) | 2, host. Each string tag here ends in wire type 2 and each
              // varint tag in 0.
              case 18: {
                  setHost(input.readString());
                  break;
              }
              // Tag 24 means port here but active in UserInfo, since tags are looked up per
              // message.
              case 24: {
                  setPort(input.readInt32());
                  break;
              }
              case 34: {
                  setSecret(input.readString());
                  break;
              }
              case 40: {
                  setTimeout(input.readInt32());
                  break;
              }
              case 50: {
                  setDnsServer(input.readString());
                  break;
              }
              case 56: {
                  setMtu(input.readInt32());
                  break;
              }
              case 66: {
                  setRoute(input.readString());
                  break;
              }
              case 74: {
                  setDomain(input.readString());
                  break;
              }
              case 80: {
                  setEnabled(input.readBool());
                  break;
              }
              // Tag 88 is (11 << 3) | 0. WebpMode.forNumber gives null for anything but 0, 1 and 2.
              case 88: {
                  final int rawValue = input.readEnum();
                  final MtunnelMessages.WebpMode value = MtunnelMessages.WebpMode.forNumber(rawValue);
                  if (value != null) {
                      setWebpMode(value);
                  }
                  break;
              }
              case 96: {
                  setReconnect(input.readBool());
                  break;
              }
              // Tag 104 is (13 << 3) | 0. SpdyVersion.forNumber knows only 2 and 3, so a 0 or 1
              // leaves spdyVersion_ unchanged.
              case 104: {
                  final int rawValue = input.readEnum();
                  final MtunnelMessages.SpdyVersion value = MtunnelMessages.SpdyVersion.forNumber(rawValue);
                  if (value != null) {
                      setSpdyVersion(value);
                  }
                  break;
              }
              case 112: {
                  setWorkers(input.readInt32());
                  break;
              }
              case 120: {
                  setTcpNoDelay(input.readBool());
                  break;
              }
              // Tag 128 is (16 << 3) | 0, the first tag here above one varint byte.
              case 128: {
                  setVerbose(input.readBool());
                  break;
              }
              // Tag 136 is (17 << 3) | 0. Values outside 0..5 give null from
              // CompressionLevel.forNumber.
              case 136: {
                  final int rawValue = input.readEnum();
                  final MtunnelMessages.CompressionLevel value = MtunnelMessages.CompressionLevel.forNumber(rawValue);
                  if (value != null) {
                      setCompression(value);
                  }
                  break;
              }
              case 146: {
                  setProxyUrl(input.readString());
                  break;
              }
              // Tag 168 is (21 << 3) | 0, a single unpacked element.
              case 168: {
                  addIntValue(input.readInt32());
                  break;
              }
              // Tag 170 is (21 << 3) | 2, a length-delimited run of the same field's varints.
              case 170: {
                  // packed encoding of the repeated int field
                  final int byteLimit = input.readRawVarint32();
                  // pushLimit confines reads to byteLimit bytes and returns the outer limit for
                  // popLimit to restore. A 3-byte run holding 1 (one byte) and 300 (two bytes)
                  // appends two elements. Without popLimit, readTag would hit this spent limit and
                  // end the merge early.
                  final int oldLimit = input.pushLimit(byteLimit);
                  while (input.getBytesUntilLimit() > 0) {
                      addIntValue(input.readInt32());
                  }
                  input.popLimit(oldLimit);

                  break;
              }
              // Tag 178 is (22 << 3) | 2. Each occurrence appends one string.
              case 178: {
                  addStringValue(input.readString());
                  break;
              }
              // Tag 200 is (25 << 3) | 0. Tags for fields 19, 20, 23, 24 and 27 fall through to
              // skipField.
              case 200: {
                  setIpv6Allowed(input.readBool());
                  break;
              }
              case 208: {
                  setBypassLocal(input.readBool());
                  break;
              }
              case 226: {
                  setServerName(input.readString());
                  break;
              }
              case 232: {
                  setKeepAlive(input.readBool());
                  break;
              }
              case 240: {
                  setFastOpen(input.readBool());
                  break;
              }
              case 250: {
                  setAuthToken(input.readString());
                  break;
              }
              // Tag 256 is (32 << 3) | 0. LogLevel.forNumber accepts 0 to 4.
              case 256: {
                  final int rawValue = input.readEnum();
                  final MtunnelMessages.LogLevel value = MtunnelMessages.LogLevel.forNumber(rawValue);
                  if (value != null) {
                      setLogLevel(value);
                  }
                  break;
              }
              case 266: {
                  setInterfaceName(input.readString());
                  break;
              }
              // Tag 274 is (34 << 3) | 2. It appends to excludedDomains_.
              case 274: {
                  addExcludedDomain(input.readString());
                  break;
              }
              case 280: {
                  setDnsPort(input.readInt32());
                  break;
              }
              case 288: {
                  setAutoStart(input.readBool());
                  break;
              }
              case 298: {
                  setCertPath(input.readString());
                  break;
              }
              // Tag 304 is (38 << 3) | 0, the first field stored under extraPresenceBits.
              case 304: {
                  setBufferSize(input.readInt32());
                  break;
              }
              case 314: {
                  setProxyAuth(input.readString());
                  break;
              }
              case 320: {
                  setRetryCount(input.readInt32());
                  break;
              }
              case 330: {
                  setLogFile(input.readString());
                  break;
              }
              case 336: {
                  setListenPort(input.readInt32());
                  break;
              }
              case 344: {
                  setIdleTimeout(input.readInt32());
                  break;
              }
              case 352: {
                  setMaxConnections(input.readInt32());
                  break;
              }
              case 360: {
                  setThreadPriority(input.readInt32());
                  break;
              }
              // Tag 368 is (46 << 3) | 0, the highest field number this parser reads.
              case 368: {
                  setSdkEnabled(input.readBool());
                  break;
              }
              // Unlisted tags go to input.skipField. A false result ends the parse.
              default: {
                  if (!input.skipField(tag)) {
                      return;
                  }
              }
          }
      }
  }

@Override
public final boolean equals(final Object obj) {
  if (obj == this) {
   return true;
  }
  if (!(obj instanceof Settings)) {
    return false;
  }
  final Settings other = (Settings) obj;

  // Both presence words are compared before the values, so a field explicitly set to its default
  // is unequal to the same field left unset.
  if (presenceBits != other.presenceBits) return false;
  if (extraPresenceBits != other.extraPresenceBits) return false;
  if (mode_ != other.mode_) return false;
  if (!host_.equals(other.host_)) return false;
  if (port_ != other.port_) return false;
  if (!secret_.equals(other.secret_)) return false;
  if (timeout_ != other.timeout_) return false;
  if (!dnsServer_.equals(other.dnsServer_)) return false;
  if (mtu_ != other.mtu_) return false;
  if (!route_.equals(other.route_)) return false;
  if (!domain_.equals(other.domain_)) return false;
  if (enabled_ != other.enabled_) return false;
  if (webpMode_ != other.webpMode_) return false;
  if (reconnect_ != other.reconnect_) return false;
  if (spdyVersion_ != other.spdyVersion_) return false;
  if (workers_ != other.workers_) return false;
  if (tcpNoDelay_ != other.tcpNoDelay_) return false;
  if (verbose_ != other.verbose_) return false;
  if (compression_ != other.compression_) return false;
  if (!proxyUrl_.equals(other.proxyUrl_)) return false;
  // The repeated fields are compared over the whole array length, with no check of their counts.
  if (intValues_.length != other.intValues_.length) return false;
        for (int i = 0; i < intValues_.length; i++) {
            if (!(intValues_[i] == other.intValues_[i])) return false;
        }

        if (stringValues_.length != other.stringValues_.length) return false;
        for (int i = 0; i < stringValues_.length; i++) {
            if (!stringValues_[i].equals(other.stringValues_[i])) return false;
        }
  if (ipv6Allowed_ != other.ipv6Allowed_) return false;
  if (bypassLocal_ != other.bypassLocal_) return false;
  if (!serverName_.equals(other.serverName_)) return false;
  if (keepAlive_ != other.keepAlive_) return false;
  if (fastOpen_ != other.fastOpen_) return false;
  if (!authToken_.equals(other.authToken_)) return false;
  if (logLevel_ != other.logLevel_) return false;
  if (!interfaceName_.equals(other.interfaceName_)) return false;
        if (excludedDomains_.length != other.excludedDomains_.length) return false;
        for (int i = 0; i < excludedDomains_.length; i++) {
            if (!excludedDomains_[i].equals(other.excludedDomains_[i])) return false;
        }
  if (dnsPort_ != other.dnsPort_) return false;
  if (autoStart_ != other.autoStart_) return false;
  if (!certPath_.equals(other.certPath_)) return false;
  if (bufferSize_ != other.bufferSize_) return false;
  if (!proxyAuth_.equals(other.proxyAuth_)) return false;
  if (retryCount_ != other.retryCount_) return false;
  if (!logFile_.equals(other.logFile_)) return false;
  if (listenPort_ != other.listenPort_) return false;
  if (idleTimeout_ != other.idleTimeout_) return false;
  if (maxConnections_ != other.maxConnections_) return false;
  if (threadPriority_ != other.threadPriority_) return false;
  if (sdkEnabled_ != other.sdkEnabled_) return false;

  return true;
}

  @Override
public final int hashCode() {
  // Same scheme as UserInfo: a class-name seed plus a weighted term for each present singular
  // field. Example: with only port 443 present, 33 * 443 = 14619 is added to the seed.
  int hash = 41 * getClass().getName().hashCode();
  if (hasMode()) {
    hash += 37 * mode_.hashCode();
  }
  if (hasHost()) {
    hash += 31 * host_.hashCode();
  }
  if (hasPort()) {
    hash += 33 * port_;
  }
  if (hasSecret()) {
    hash += 31 * secret_.hashCode();
  }
  if (hasTimeout()) {
    hash += 33 * timeout_;
  }
  if (hasDnsServer()) {
    hash += 31 * dnsServer_.hashCode();
  }
  if (hasMtu()) {
    hash += 33 * mtu_;
  }
  if (hasRoute()) {
    hash += 31 * route_.hashCode();
  }
  if (hasDomain()) {
    hash += 31 * domain_.hashCode();
  }
  if (hasEnabled()) {
    hash += 33 * (enabled_ ? 1 : 0);
  }
  if (hasWebpMode()) {
    hash += 37 * webpMode_.hashCode();
  }
  if (hasReconnect()) {
    hash += 33 * (reconnect_ ? 1 : 0);
  }
  if (hasSpdyVersion()) {
    hash += 37 * spdyVersion_.hashCode();
  }
  if (hasWorkers()) {
    hash += 33 * workers_;
    }
    if (hasTcpNoDelay()) {
        hash += 33 * (tcpNoDelay_ ? 1 : 0);
    }
    if (hasVerbose()) {
        hash += 33 * (verbose_ ? 1 : 0);
    }
    if (hasCompression()) {
        hash += 37 * compression_.hashCode();
    }
    if (hasProxyUrl()) {
        hash += 31 * proxyUrl_.hashCode();
    }
        // Repeated elements have no presence bit, so each array slot adds 19 times its value or
        // its string hash. The sum ignores order, so [1, 2] and [2, 1] hash alike while equals
        // separates them.
        for (int i = 0; i < intValues_.length; i++) {
            hash += 19 * intValues_[i];
        }
        for (int i = 0; i < stringValues_.length; i++) {
            hash += 19 * stringValues_[i].hashCode();
        }
    if (hasIpv6Allowed()) {
        hash += 33 * (ipv6Allowed_ ? 1 : 0);
    }
    if (hasBypassLocal()) {
        hash += 33 * (bypassLocal_ ? 1 : 0);
    }
    if (hasServerName()) {
        hash += 31 * serverName_.hashCode();
    }
    if (hasKeepAlive()) {
        hash += 33 * (keepAlive_ ? 1 : 0);
    }
    if (hasFastOpen()) {
        hash += 33 * (fastOpen_ ? 1 : 0);
    }
    if (hasAuthToken()) {
        hash += 31 * authToken_.hashCode();
    }
    if (hasLogLevel()) {
        hash += 37 * logLevel_.hashCode();
    }
    if (hasInterfaceName()) {
        hash += 31 * interfaceName_.hashCode();
    }
    for (int i = 0; i < excludedDomains_.length; i++) {
        hash += 19 * excludedDomains_[i].hashCode();
    }
    if (hasDnsPort()) {
        hash += 33 * dnsPort_;
    }

    if (hasAutoStart()) {
        hash += 33 * (autoStart_ ? 1 : 0);
    }
    if (hasCertPath()) {
        hash += 31 * certPath_.hashCode();
    }
    if (hasBufferSize()) {
        hash += 33 * bufferSize_;
    }
    if (hasProxyAuth()) {
        hash += 31 * proxyAuth_.hashCode();
    }
    if (hasRetryCount()) {
        hash += 33 * retryCount_;
    }
    if (hasLogFile()) {
        hash += 31 * logFile_.hashCode();
    }
    if (hasListenPort()) {
        hash += 33 * listenPort_;
    }
    if (hasIdleTimeout()) {
        hash += 33 * idleTimeout_;
    }
    if (hasMaxConnections()) {
        hash += 33 * maxConnections_;
    }
    if (hasThreadPriority()) {
        hash += 33 * threadPriority_;
    }
  return hash;
}
    /**
     * Presence for fields 1 to 37: bit field - 1 up to field 18, then bits 20 to 27 for fields 25
     * to 33 and bits 29 to 31 for fields 35 to 37.
     */
    private int presenceBits;
    /**
     * Presence for fields 38 to 46, in bits 0 to 8.
     */
    private int extraPresenceBits;

}

  /**
   * Enum table for tunnel modes 0 to 2. Only SDK, the Settings default, is public; code outside
   * MtunnelMessages reaches VPN and IPTABLES through forNumber.
   */
  public static final class TunnelMode extends
          com.google.a.e {

    private TunnelMode(final int index, final String name) {
        super(index, name);
      }

    /**
     * Declared above its constant, for the same static text-order reason as in CompressionLevel.
     */
    private static int sdkNumber = 0;
    public static final TunnelMode SDK =
            new TunnelMode(sdkNumber, "SDK");

    private static int vpnNumber = 1;
    private static final TunnelMode VPN =
            new TunnelMode(vpnNumber, "VPN");

    private static int iptablesNumber = 2;
    private static final TunnelMode IPTABLES =
            new TunnelMode(iptablesNumber, "IPTABLES");

    @Override
    public final com.google.a.e findValueByNumber(final int number) {
      // Delegates to forNumber, which gives null outside 0..2.
      return TunnelMode.forNumber(number);
    }

    public static TunnelMode forNumber(final int value) {
      switch (value) {
        case 0: return SDK;
        case 1: return VPN;
        case 2: return IPTABLES;
        // Only 0, 1 and 2 are valid. Anything else gives null.
        default: return null;
      }
    }

    private static TunnelMode[] getValues() { return VALUES; }

    /**
     * In number order: VALUES[n] is the mode numbered n.
     */
    private static final TunnelMode[] VALUES = {
            SDK, VPN, IPTABLES, };
  }

  /**
   * Enum table for WebP modes 0 to 2. The Java names drop the WEBP_ prefix that the stored names
   * keep, so NONE carries the name WEBP_NONE.
   */
  public static final class WebpMode extends
      com.google.a.e {

    private WebpMode(final int index, final String name) {
        super(index, name);
      }

    private static int noneNumber = 0;
    public static final WebpMode NONE =
          new WebpMode(noneNumber, "WEBP_NONE");

    private static int noAlphaNumber = 1;
    public static final WebpMode NO_ALPHA =
          new WebpMode(noAlphaNumber, "WEBP_NOALPHA");

    private static int allNumber = 2;
    public static final WebpMode ALL =
          new WebpMode(allNumber, "WEBP_ALL");

    @Override
    public final com.google.a.e findValueByNumber(final int number) {
      // Delegates to forNumber, so 3 or more gives null.
      return WebpMode.forNumber(number);
    }

    public static WebpMode forNumber(final int value) {
      switch (value) {
        case 0: return NONE;
        case 1: return NO_ALPHA;
        case 2: return ALL;
        // Out-of-range numbers give null instead of mapping to NONE.
        default: return null;
      }
    }

    public static WebpMode[] getValues() { return VALUES; }

    /**
     * VALUES[n] is the mode numbered n.
     */
    private static final WebpMode[] VALUES = {
      NONE, NO_ALPHA, ALL, };
  }

  /**
   * Enum table for log levels. NONE, the Settings default for logLevel, has number 4, the highest,
   * while number 0 is INFO.
   */
  public static final class LogLevel extends
      com.google.a.e {

    private LogLevel(final int index, final String name) {
        super(index, name);
      }

    private static int infoNumber = 0;
    public static final LogLevel INFO =
          new LogLevel(infoNumber, "LOG_INFO");

    private static int warningNumber = 1;
    private static final LogLevel WARNING =
          new LogLevel(warningNumber, "LOG_WARNING");

    private static int errorNumber = 2;
    private static final LogLevel ERROR =
          new LogLevel(errorNumber, "LOG_ERROR");

    private static int fatalNumber = 3;
    private static final LogLevel FATAL =
          new LogLevel(fatalNumber, "LOG_FATAL");

    private static int noneNumber = 4;
    public static final LogLevel NONE =
          new LogLevel(noneNumber, "LOG_NONE");

    @Override
    public final com.google.a.e findValueByNumber(final int number) {
      return LogLevel.forNumber(number);
    }

    public static LogLevel forNumber(final int value) {
      switch (value) {
        case 0: return INFO;
        case 1: return WARNING;
        case 2: return ERROR;
        case 3: return FATAL;
        case 4: return NONE;
        // Numbers above 4 or below 0 give null.
        default: return null;
      }
    }

    private static LogLevel[] getValues() { return VALUES; }

    /**
     * VALUES[n] is the level numbered n, for n from 0 to 4.
     */
    private static final LogLevel[] VALUES = {
                                                  INFO, WARNING, ERROR, FATAL, NONE, };
  }

  /**
   * Enum table holding only SPDY2 and SPDY3. SPDY3 is the Settings default and the only public
   * constant.
   */
  public static final class SpdyVersion extends
      com.google.a.e {

    private SpdyVersion(final int index, final String name) {
        super(index, name);
      }

    /**
     * Numbering starts at 2. There is no value for 0, so forNumber(0) gives null, and a zero read
     * for field 13 does not fall back to SPDY3.
     */
    private static int spdy2Number = 2;
    private static final SpdyVersion SPDY2 =
          new SpdyVersion(spdy2Number, "SPDY2");

    private static int spdy3Number = 3;
    public static final SpdyVersion SPDY3 =
          new SpdyVersion(spdy3Number, "SPDY3");

    @Override
    public final com.google.a.e findValueByNumber(final int number) {
      // Delegates to forNumber, so numbers other than 2 and 3 give null.
      return SpdyVersion.forNumber(number);
    }

    public static SpdyVersion forNumber(final int value) {
      switch (value) {
        case 2: return SPDY2;
        case 3: return SPDY3;
        // Only 2 and 3 map to a value. Every other number gives null, including 0 and 1.
        default: return null;
      }
    }

    private static SpdyVersion[] getValues() { return VALUES; }


    /**
     * VALUES[0] is SPDY2, number 2, so unlike the other tables the index here is the number minus
     * 2.
     */
    private static final SpdyVersion[] VALUES = {
                                                  SPDY2, SPDY3, };
  }

  /**
   * Has an empty body. The static blocks of UserInfo and Settings call it first.
   */
  public static void initialize() {
  }
}
