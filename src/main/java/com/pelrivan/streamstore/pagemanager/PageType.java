/*
 * Page-type codes run in order from flypage (1) up to 1M (6), with NONE_TYPE (0) meaning no type.
 * Helpers step a code to the next larger type, give its printable name, and give its size in bytes
 * or in 4K blocks. Unknown codes raise PageSystemCorruptError; only getTypeName also accepts
 * NONE_TYPE.
 */
package com.pelrivan.streamstore.pagemanager;

class PageType {
  static final byte NONE_TYPE = 0;
  static final byte PT_FLYPAGE = 1;
  static final byte PT_4K = 2;
  static final byte PT_16K = 3;
  static final byte PT_64K = 4;
  static final byte PT_256K = 5;
  static final byte PT_1M = 6;

  /**
   * The range check works because the valid codes 1 to 6 are contiguous, so NONE_TYPE (0) is
   * rejected.
   */
  static boolean isValidPageType(byte pagetype) {
    if (pagetype >= PageType.PT_FLYPAGE && pagetype <= PageType.PT_1M)
      return true;
    else
      return false;
  }

  /**
   * Returns the next larger type, e.g. PT_16K (3) gives PT_64K (4). PT_1M gives NONE_TYPE because
   * there is no larger type, and NONE_TYPE itself throws.
   */
  static byte upType(byte pttype) {
    switch (pttype) {
      case PT_FLYPAGE :
        return PT_4K;

      case PT_4K :
        return PT_16K;

      case PT_16K :
        return PT_64K;

      case PT_64K :
        return PT_256K;

      case PT_256K :
        return PT_1M;

      case PT_1M :
        return NONE_TYPE;

      default :
        throw new PageSystemCorruptError("upType(): No SuchPageType" + pttype);
    }
  }

  static String getTypeName(byte pttype) {
    switch (pttype) {
      case NONE_TYPE :
        return "NONE_TYPE";
      case PT_FLYPAGE :
        return "PT_FLYPAGE";
      case PT_4K :
        return "PT_4K";
      case PT_16K :
        return "PT_16K";
      case PT_64K :
        return "PT_64K";
      case PT_256K :
        return "PT_256K";
      case PT_1M :
        return "PT_1M";
      default :
        throw new PageSystemCorruptError("getTypeName(): No such type" + pttype);
    }
  }

  /**
   * Sizes counted in 4K blocks: a flypage and a 4K page each take one block, and 1M takes 256
   * blocks (256 * 4096 = 1048576, matching getSize).
   */
  static final int PT_FLYPAGE_4KCOUNT = 1;
  static final int PT_4K_4KCOUNT = 1 * PT_FLYPAGE_4KCOUNT;
  static final int PT_16K_4KCOUNT = 4 * PT_FLYPAGE_4KCOUNT;
  static final int PT_64K_4KCOUNT = 16 * PT_FLYPAGE_4KCOUNT;
  static final int PT_256K_4KCOUNT = 64 * PT_FLYPAGE_4KCOUNT;
  static final int PT_1M_4KCOUNT = 256 * PT_FLYPAGE_4KCOUNT;

  static int getSizeInBlocks(byte pt) {
    switch (pt) {
      case PageType.PT_FLYPAGE :
        return PT_FLYPAGE_4KCOUNT;
      case PageType.PT_4K :
       return PT_4K_4KCOUNT;
      case PageType.PT_16K :
        return PT_16K_4KCOUNT;
      case PageType.PT_64K :
        return PT_64K_4KCOUNT;
      case PageType.PT_256K :
        return PT_256K_4KCOUNT;
      case PageType.PT_1M :
        return PT_1M_4KCOUNT;
      default :
        throw new PageSystemCorruptError(
          "getSizeInBlocks::getSize No Such Type" + pt);
    }
  }

  /**
   * Byte size of each type; a flypage is 4096 bytes, the same as PT_4K, and NONE_TYPE throws.
   */
  static int getSize(byte pt) {
    switch (pt) {
      case PageType.PT_FLYPAGE :
        return 4096;
      case PageType.PT_4K :
        return 4096;
      case PageType.PT_16K :
        return 16384;
      case PageType.PT_64K :
        return 65536;
      case PageType.PT_256K :
        return 262144;
      case PageType.PT_1M :
        return 1048576;
      default :
        throw new PageSystemCorruptError("No Such PageType " + pt);
    }
  }
}
