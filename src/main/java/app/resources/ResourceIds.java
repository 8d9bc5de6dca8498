/*
 * Holds public constant int arrays of ids for looking up groups of styled attributes by position;
 * the class has no methods or other state. Each non-empty array lists its values in strictly
 * ascending order with no repeats, so values near 16.8 million come before values near 2.13
 * billion wherever both appear. Many ids recur across arrays at different positions, and some
 * arrays match others element for element. Each array is a single object that every reader shares:
 * final fixes only the reference, so writing an element changes what all later readers see. Treat
 * the contents as read-only.
 */
package app.resources;

/**
 * Attribute resource id arrays used when reading styled attributes.
 */
public final class ResourceIds {

    /**
     * Only index 0 is valid here; asking for index 1 throws ArrayIndexOutOfBoundsException.
     * Because the list is sorted, Arrays.binarySearch(styleIdsA, 2130969087) returns 0, and a
     * search for any other value returns -1 or -2 depending on which side it falls.
     */
    public static final int[] styleIdsA = {
            2130969087
    };

    /**
     * Holds 29 ids in ascending order, so a binary search needs at most 5 probes (2^5 = 32).
     * Positions are local to each array. For example, 2130968931 sits at index 12 here but at
     * index 1 in styleIdsZ, so code that reads a value by position must use the index taken from
     * the same array it passed in.
     */
    public static final int[] styleIdsB = {
            2130968647,
            2130968654,
            2130968655,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130968876,
            2130968904,
            2130968905,
            2130968931,
            2130969051,
            2130969058,
            2130969066,
            2130969067,
            2130969074,
            2130969089,
            2130969110,
            2130969228,
            2130969331,
            2130969393,
            2130969410,
            2130969411,
            2130969586,
            2130969589,
            2130969688,
            2130969698
    };

    /**
     * Its only value, 16842931, is also index 0 of styleIdsC0 and of styleIdsUpperJ0. These are
     * three separate arrays, so changing one element leaves the other two untouched.
     */
    public static final int[] styleIdsC = {
            16842931
    };

    /**
     * Its single id matches index 0 of styleIdsUpperF. This is a separate array, so a reader that
     * uses it gets one result at position 0, not the thirteen positions that styleIdsUpperF
     * yields.
     */
    public static final int[] styleIdsD = {
            16843071
    };

    /**
     * Zero-length array: a for-each loop over it runs no iterations, length is 0, any index access
     * throws, and Arrays.binarySearch returns -1 for every key because the insertion point is 0.
     */
    public static final int[] styleIdsE = {};

    /**
     * Adding an id in the middle moves every later index. For example, inserting 2130968700
     * between 2130968654 and 2130968783 would move 2130969698 from index 5 to index 6. Before such
     * an insert, Arrays.binarySearch(styleIdsF, 2130968700) returns -3: two entries are smaller,
     * so the insertion point is 2 and the result is -(2)-1. Searching for 2130969051 returns 3.
     */
    public static final int[] styleIdsF = {
            2130968647,
            2130968654,
            2130968783,
            2130969051,
            2130969589,
            2130969698
    };

    /**
     * Two ids, one at index 0 and one at index 1. Keeping them ascending keeps binary search and
     * sorted merges correct for this array.
     */
    public static final int[] styleIdsG = {
            2130968960,
            2130969095
    };

    public static final int[] styleIdsH = {
            2130968991
    };

    /**
     * The single smaller id, 16842994, is at index 0, and the seven larger ids take indices 1 to
     * 7. Keeping the ascending order puts any new value below 2130968709 ahead of the larger
     * group.
     */
    public static final int[] styleIdsI = {
            16842994,
            2130968709,
            2130968710,
            2130969216,
            2130969217,
            2130969327,
            2130969528,
            2130969531
    };

    /**
     * Holds the same six values in the same order as styleIdsUpperW1, but the two are distinct
     * objects. == between them is false and Arrays.equals is true, and a write to one is not seen
     * through the other.
     */
    public static final int[] styleIdsJ = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };

    /**
     * 16843161 sits at index 1 here, at index 0 in styleIdsL, and is the only element of
     * styleIdsUpperX1. This shows once more that the same id has a different position in each
     * array.
     */
    public static final int[] styleIdsK = {
            16842960,
            16843161
    };

    public static final int[] styleIdsL = {
            16843161,
            16843849,
            16843850,
            16843851
    };

    /**
     * Three smaller ids come first (indices 0 to 2), then five larger ones. 2130968931 is at index
     * 3 here, one of several arrays that include that value.
     */
    public static final int[] styleIdsM = {
            16842964,
            16843919,
            16844096,
            2130968931,
            2130968961,
            2130969204,
            2130969205,
            2130969572
    };

    /**
     * The values jump from 2130969563 at index 1 to 2130969569 at index 2. Positions therefore
     * cannot be worked out by subtracting a base value; they must be found by search or fixed
     * index.
     */
    public static final int[] styleIdsN = {
            2130969562,
            2130969563,
            2130969569,
            2130969570
    };

    public static final int[] styleIdsO = {
            2130969202,
            2130969203
    };

    /**
     * Empty array: loops over it do nothing, length is 0, and any indexed read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleIdsP = {};

    public static final int[] styleIdsQ = {
            16843033,
            2130969545,
            2130969686,
            2130969687
    };

    public static final int[] styleIdsR = {
            16843074,
            2130969682,
            2130969683,
            2130969684
    };

    /**
     * Every value here is in the smaller range, beginning at 16842804 at index 0. 16843666 and
     * 16843667 take the last two positions, 5 and 6.
     */
    public static final int[] styleIdsS = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };

    /**
     * Holds 22 ids. The four largest ids of styleIdsF2 (2130969024, 2130969033, 2130969637,
     * 2130969665) appear here at indices 16, 17, 20 and 21, because 2130969134 and 2130969209 sit
     * between them. An index taken from one array therefore does not carry over to the other.
     */
    public static final int[] styleIdsT = {
            16842804,
            2130968641,
            2130968642,
            2130968643,
            2130968644,
            2130968645,
            2130968913,
            2130968914,
            2130968915,
            2130968916,
            2130968918,
            2130968919,
            2130968920,
            2130968921,
            2130968934,
            2130969001,
            2130969024,
            2130969033,
            2130969134,
            2130969209,
            2130969637,
            2130969665
    };

    /**
     * The longest array, with 127 ids. Two smaller values lead at indices 0 and 1, and the larger
     * values begin at index 2. A binary search over it needs at most 7 probes, since 2^7 = 128.
     * Some nearby values are left out, such as 2130968589 between 2130968588 and 2130968590; that
     * value is found in styleIdsG1 instead.
     */
    public static final int[] styleIdsU = {
            16842839,
            16842926,
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968607,
            2130968608,
            2130968612,
            2130968616,
            2130968617,
            2130968618,
            2130968619,
            2130968639,
            2130968684,
            2130968702,
            2130968703,
            2130968704,
            2130968705,
            2130968706,
            2130968712,
            2130968713,
            2130968737,
            2130968747,
            2130968791,
            2130968792,
            2130968793,
            2130968795,
            2130968796,
            2130968797,
            2130968798,
            2130968805,
            2130968806,
            2130968814,
            2130968846,
            2130968895,
            2130968900,
            2130968901,
            2130968906,
            2130968908,
            2130968923,
            2130968924,
            2130968927,
            2130968928,
            2130968930,
            2130969066,
            2130969086,
            2130969212,
            2130969213,
            2130969214,
            2130969215,
            2130969218,
            2130969219,
            2130969220,
            2130969221,
            2130969222,
            2130969223,
            2130969224,
            2130969225,
            2130969226,
            2130969361,
            2130969362,
            2130969363,
            2130969392,
            2130969394,
            2130969415,
            2130969417,
            2130969418,
            2130969419,
            2130969476,
            2130969479,
            2130969481,
            2130969482,
            2130969542,
            2130969543,
            2130969602,
            2130969648,
            2130969650,
            2130969651,
            2130969652,
            2130969654,
            2130969655,
            2130969656,
            2130969657,
            2130969660,
            2130969661,
            2130969702,
            2130969703,
            2130969704,
            2130969705,
            2130969749,
            2130969761,
            2130969762,
            2130969763,
            2130969764,
            2130969765,
            2130969766,
            2130969767,
            2130969768,
            2130969769,
            2130969770
    };

    /**
     * Its single id, 2130969425, is also index 5 of styleIdsUpperQ1.
     */
    public static final int[] styleIdsV = {
            2130969425
    };

    /**
     * 16843534 is at index 0 and 2130969481 at index 1. The second value also appears in
     * styleIdsU.
     */
    public static final int[] styleIdsW = {
            16843534,
            2130969481
    };

    /**
     * All seven values are in the larger range, in ascending order from 2130968648 to 2130969748.
     * The first value also opens styleIdsUpperO0 at index 1.
     */
    public static final int[] styleIdsX = {
            2130968648,
            2130968658,
            2130968660,
            2130969069,
            2130969263,
            2130969341,
            2130969748
    };

    /**
     * 16843065 leads, and eight larger ids follow it. 2130969713 at index 6 also appears in
     * styleIdsUpperR1, at index 18 there.
     */
    public static final int[] styleIdsY = {
            16843065,
            2130969056,
            2130969090,
            2130969307,
            2130969512,
            2130969515,
            2130969713,
            2130969716,
            2130969718
    };

    /**
     * Holds 11 ids. Its last three entries (indices 8, 9 and 10: 2130969355, 2130969357,
     * 2130969358) are exactly the contents of styleIdsY0, where they take indices 0 to 2.
     */
    public static final int[] styleIdsZ = {
            2130968656,
            2130968931,
            2130968972,
            2130968973,
            2130968974,
            2130968975,
            2130968976,
            2130969059,
            2130969355,
            2130969357,
            2130969358
    };

    /**
     * Starts with the same two ids as styleIdsZ (2130968656 and 2130968931 at indices 0 and 1),
     * and after that the two arrays share no values. Ten larger ids follow, ending with 2130969271
     * at index 11.
     */
    public static final int[] styleIdsUpperA = {
            2130968656,
            2130968931,
            2130969102,
            2130969105,
            2130969107,
            2130969108,
            2130969111,
            2130969123,
            2130969124,
            2130969125,
            2130969133,
            2130969271
    };

    /**
     * 16843840 is the only smaller value and so takes index 0. This pushes 2130968656 to index 1,
     * whereas it is index 0 in styleIdsZ and styleIdsUpperA.
     */
    public static final int[] styleIdsUpperB = {
            16843840,
            2130968656,
            2130968673,
            2130968674,
            2130968675,
            2130968676,
            2130968677,
            2130968679,
            2130968680,
            2130968681,
            2130969041,
            2130969485,
            2130969488
    };

    public static final int[] styleIdsUpperC = {
            2130969303,
            2130969304
    };

    public static final int[] styleIdsUpperD = {
            2130968624
    };

    public static final int[] styleIdsUpperE = {
            2130969414,
            2130969510
    };

    /**
     * The first two entries are the smaller ids, and the first of them equals the only element of
     * styleIdsD. The eleven larger ids follow from index 2.
     */
    public static final int[] styleIdsUpperF = {
            16843071,
            16843072,
            2130968723,
            2130968724,
            2130968725,
            2130968727,
            2130968728,
            2130968730,
            2130968837,
            2130968838,
            2130968840,
            2130968841,
            2130968843
    };

    public static final int[] styleIdsUpperG = {
            16842904,
            16842964
    };

    public static final int[] styleIdsUpperH = {
            16843247,
            16843248,
            16843249,
            2130968903,
            2130969595,
            2130969596
    };

    public static final int[] styleIdsUpperI = {
            16843016,
            2130968734,
            2130968735,
            2130968736
    };

    /**
     * Holds 42 ids: seven smaller ones (indices 0 to 6) and then 35 larger ones. The last entries,
     * 2130969485, 2130969488, 2130969522, 2130969662 and 2130969667, repeat values found in
     * several other arrays.
     */
    public static final int[] styleIdsUpperJ = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968741,
            2130968742,
            2130968745,
            2130968746,
            2130968748,
            2130968749,
            2130968750,
            2130968752,
            2130968753,
            2130968754,
            2130968755,
            2130968756,
            2130968757,
            2130968758,
            2130968763,
            2130968764,
            2130968765,
            2130968767,
            2130968776,
            2130968777,
            2130968778,
            2130968779,
            2130968780,
            2130968781,
            2130968782,
            2130968945,
            2130969057,
            2130969075,
            2130969080,
            2130969428,
            2130969485,
            2130969488,
            2130969522,
            2130969662,
            2130969667
    };

    /**
     * Shares 2130969483 and 2130969534 with styleIdsUpperT0 but not at the same indices: 4 and 6
     * here, 1 and 2 there.
     */
    public static final int[] styleIdsUpperK = {
            2130968740,
            2130968759,
            2130968760,
            2130968761,
            2130969483,
            2130969532,
            2130969534
    };

    public static final int[] styleIdsUpperL = {
            2130969091,
            2130969093,
            2130969094
    };

    public static final int[] styleIdsUpperM = {
            2130968772,
            2130968775
    };

    public static final int[] styleIdsUpperN = {
            2130968773,
            2130969255,
            2130969484
    };

    /**
     * Holds 17 larger-range ids. 2130968963 to 2130968969 form a run at indices 3 to 9, and
     * 2130969688 at index 14 also appears in styleIdsB and styleIdsK2.
     */
    public static final int[] styleIdsUpperO = {
            2130968787,
            2130968788,
            2130968844,
            2130968963,
            2130968964,
            2130968965,
            2130968966,
            2130968967,
            2130968968,
            2130968969,
            2130969267,
            2130969466,
            2130969468,
            2130969573,
            2130969688,
            2130969689,
            2130969701
    };

    public static final int[] styleIdsUpperP = {
            2130969146,
            2130969147
    };

    public static final int[] styleIdsUpperQ = {
            2130968663,
            2130968664,
            2130968665,
            2130968666,
            2130968667
    };

    public static final int[] styleIdsUpperR = {
            2130968626,
            2130968627,
            2130968682,
            2130968892,
            2130969096,
            2130969206,
            2130969207,
            2130969379,
            2130969380,
            2130969381,
            2130969382,
            2130969383,
            2130969759
    };

    /**
     * Element for element the same as styleIdsUpperT, but a separate object. A change made to one
     * array must be repeated in the other if the two are to stay equal.
     */
    public static final int[] styleIdsUpperS = {
            2130968794,
            2130968812,
            2130969340,
            2130969516,
            2130969750
    };

    /**
     * Holds the same five values as styleIdsUpperS in its own array. The indices match between the
     * two only while both lists stay identical.
     */
    public static final int[] styleIdsUpperT = {
            2130968794,
            2130968812,
            2130969340,
            2130969516,
            2130969750
    };

    public static final int[] styleIdsUpperU = {
            16843173,
            16843551,
            16844359,
            2130968625,
            2130969130
    };

    /**
     * Seven consecutive ids, 2130968815 to 2130968821, so index i holds 2130968815 + i as long as
     * the run stays unbroken.
     */
    public static final int[] styleIdsUpperV = {
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130968821
    };

    public static final int[] styleIdsUpperW = {
            16843015,
            2130968707,
            2130968714,
            2130968715
    };

    /**
     * Holds 109 ids: 27 smaller ones at indices 0 to 26, then 82 larger ones. The long run
     * 2130969148 to 2130969189 skips 2130969190 before going on from 2130969191. That missing
     * value appears in styleIdsC0. The array ends with 2130969751.
     */
    public static final int[] styleIdsUpperX = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968631,
            2130968668,
            2130968669,
            2130968670,
            2130968732,
            2130968827,
            2130968912,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969013,
            2130969014,
            2130969015,
            2130969016,
            2130969018,
            2130969019,
            2130969020,
            2130969021,
            2130969022,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969321,
            2130969322,
            2130969371,
            2130969384,
            2130969722,
            2130969724,
            2130969751
    };

    /**
     * Holds 90 ids and shares much of its larger-range run with styleIdsUpperX, including the same
     * skip of 2130969190. It adds 2130968824, 2130969140 and 2130969201. Indices of the shared
     * values differ between the two arrays because their smaller-range parts differ.
     */
    public static final int[] styleIdsUpperY = {
            16842948,
            16842965,
            16842966,
            16842967,
            16842968,
            16842969,
            16842972,
            16843039,
            16843040,
            16843071,
            16843072,
            16843699,
            16843700,
            16843840,
            2130968668,
            2130968669,
            2130968670,
            2130968732,
            2130968824,
            2130968827,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969013,
            2130969014,
            2130969015,
            2130969016,
            2130969018,
            2130969019,
            2130969020,
            2130969021,
            2130969022,
            2130969140,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969201
    };

    /**
     * Two larger-range ids, in ascending order at indices 0 and 1.
     */
    public static final int[] styleIdsUpperZ = {
            2130968829,
            2130969388
    };

    /**
     * Holds 111 ids. It is styleIdsUpperX plus 16843189, 16843190 and 2130968894, and without
     * 2130969751 (109 + 3 - 1). Because the extra smaller ids come in early, every later shared
     * value sits two to three positions further along than in styleIdsUpperX.
     */
    public static final int[] styleIdsA0 = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843189,
            16843190,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968631,
            2130968668,
            2130968669,
            2130968670,
            2130968732,
            2130968827,
            2130968894,
            2130968912,
            2130969004,
            2130969005,
            2130969006,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969013,
            2130969014,
            2130969015,
            2130969016,
            2130969018,
            2130969019,
            2130969020,
            2130969021,
            2130969022,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969179,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969321,
            2130969322,
            2130969371,
            2130969384,
            2130969722,
            2130969724
    };

    public static final int[] styleIdsB0 = {
            2130969129,
            2130969571
    };

    /**
     * Includes 2130969190, the value skipped in the long runs of styleIdsUpperX and
     * styleIdsUpperY. Index 0 holds 16842931, the value that is the only element of styleIdsC.
     */
    public static final int[] styleIdsC0 = {
            16842931,
            2130969143,
            2130969144,
            2130969145,
            2130969190,
            2130969199,
            2130969200
    };

    public static final int[] styleIdsD0 = {
            2130969061,
            2130969514,
            2130969521,
            2130969527
    };

    public static final int[] styleIdsE0 = {
            2130968638,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874,
            2130968875,
            2130968877,
            2130968878
    };

    public static final int[] styleIdsF0 = {
            2130969564,
            2130969565,
            2130969566,
            2130969567
    };

    public static final int[] styleIdsG0 = {
            2130968613,
            2130968614,
            2130968662,
            2130968701,
            2130969389,
            2130969470,
            2130969471,
            2130969472,
            2130969473,
            2130969711,
            2130969738
    };

    /**
     * Six consecutive smaller ids, 16843250 to 16843255, take indices 0 to 5, and six larger ids
     * follow at indices 6 to 11.
     */
    public static final int[] styleIdsH0 = {
            16843250,
            16843251,
            16843252,
            16843253,
            16843254,
            16843255,
            2130968896,
            2130968897,
            2130968898,
            2130968902,
            2130969333,
            2130969395
    };

    public static final int[] styleIdsI0 = {
            2130968636,
            2130968637,
            2130968661,
            2130968790,
            2130968917,
            2130969040,
            2130969541,
            2130969670
    };

    public static final int[] styleIdsJ0 = {
            2130969742
    };

    public static final int[] styleIdsK0 = {
            2130968786,
            2130968931,
            2130968970,
            2130969057,
            2130969522,
            2130969530
    };

    public static final int[] styleIdsL0 = {
            2130968671,
            2130968672
    };

    /**
     * Holds 24 ids. 16842766 is the only smaller value, which shifts 2130968656 to index 1.
     * 2130968931 is at index 4 here.
     */
    public static final int[] styleIdsM0 = {
            16842766,
            2130968656,
            2130968657,
            2130968683,
            2130968931,
            2130968945,
            2130968977,
            2130968978,
            2130968984,
            2130968985,
            2130968986,
            2130968988,
            2130968992,
            2130968993,
            2130968994,
            2130969057,
            2130969073,
            2130969266,
            2130969409,
            2130969428,
            2130969485,
            2130969488,
            2130969522,
            2130969740
    };

    /**
     * Its only element matches index 0 of styleIdsL0. It is still a separate array, so a lookup
     * with it yields a single position.
     */
    public static final int[] styleIdsN0 = {
            2130968671
    };

    public static final int[] styleIdsO0 = {
            2130968979,
            2130968980,
            2130968981,
            2130968982,
            2130968983,
            2130968987,
            2130968989,
            2130968990
    };

    public static final int[] styleIdsP0 = {
            2130969119,
            2130969210
    };

    public static final int[] styleIdsQ0 = {
            2130969025,
            2130969026,
            2130969027,
            2130969028,
            2130969029,
            2130969030,
            2130969031
    };

    /**
     * Five smaller ids come first, so 2130969033 lands at index 7 here, compared with index 17 in
     * styleIdsT and index 13 in styleIdsF2.
     */
    public static final int[] styleIdsR0 = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969023,
            2130969032,
            2130969033,
            2130969034,
            2130969729
    };

    public static final int[] styleIdsS0 = {
            16843017,
            16843264,
            2130969035
    };

    /**
     * The first and last values are also the two elements of styleIdsU0. The middle value,
     * 16842960, is the one this array adds.
     */
    public static final int[] styleIdsT0 = {
            16842755,
            16842960,
            16842961
    };

    /**
     * Matches styleIdsT0 without its middle entry, so 16842961 moves from index 2 there to index 1
     * here.
     */
    public static final int[] styleIdsU0 = {
            16842755,
            16842961
    };

    /**
     * Holds twelve ids, all in the smaller range, ending with the run 16844048 to 16844051 at
     * indices 8 to 11.
     */
    public static final int[] styleIdsV0 = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };

    public static final int[] styleIdsW0 = {
            16843173,
            16844052
    };

    /**
     * Nine larger-range ids with wide gaps between them, from 2130968629 at index 0 to 2130969753
     * at index 8.
     */
    public static final int[] styleIdsX0 = {
            2130968629,
            2130968700,
            2130968845,
            2130968867,
            2130969353,
            2130969429,
            2130969430,
            2130969464,
            2130969753
    };

    public static final int[] styleIdsY0 = {
            2130969355,
            2130969357,
            2130969358
    };

    /**
     * Holds 18 ids. The first twelve run from 16843551 to 16843560 and then 16843770 and 16843840.
     * styleIdsN2 is those twelve without 16843551. The six larger ids after them start at index
     * 12.
     */
    public static final int[] styleIdsZ0 = {
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968869,
            2130969037,
            2130969321,
            2130969323,
            2130969722,
            2130969724
    };

    /**
     * Holds 20 ids. It leaves out 16843552 and 16843553, which styleIdsZ0 has, and adds 2130969755
     * to 2130969758 at the end, at indices 16 to 19.
     */
    public static final int[] styleIdsUpperA0 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968869,
            2130969037,
            2130969321,
            2130969323,
            2130969722,
            2130969724,
            2130969755,
            2130969756,
            2130969757,
            2130969758
    };

    /**
     * Empty array of length 0: a loop over it does nothing, and any index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleIdsUpperB0 = {};

    /**
     * Empty array of length 0, with the same behaviour as the other empty arrays here: no
     * iterations, and every index is out of bounds.
     */
    public static final int[] styleIdsUpperC0 = {};

    /**
     * Empty array; Arrays.binarySearch on it returns -1 for any key because the insertion point is
     * 0.
     */
    public static final int[] styleIdsUpperD0 = {};

    public static final int[] styleIdsUpperE0 = {
            2130968869,
            2130968912,
            2130969037,
            2130969127,
            2130969323,
            2130969371,
            2130969373,
            2130969374,
            2130969375,
            2130969376,
            2130969535,
            2130969722
    };

    /**
     * Same first sixteen values as styleIdsUpperA0, but its tail runs from 2130969754 to
     * 2130969757 instead of 2130969755 to 2130969758. 2130969755 is therefore at index 17 here and
     * at index 16 there.
     */
    public static final int[] styleIdsUpperF0 = {
            16843551,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840,
            2130968869,
            2130969037,
            2130969321,
            2130969323,
            2130969722,
            2130969724,
            2130969754,
            2130969755,
            2130969756,
            2130969757
    };

    public static final int[] styleIdsUpperG0 = {
            2130969037,
            2130969323,
            2130969324,
            2130969325,
            2130969343,
            2130969345,
            2130969346,
            2130969726,
            2130969727,
            2130969728
    };

    /**
     * Holds 67 ids. Its run from 2130969148 skips both 2130969179 and 2130969190. 2130969179
     * appears in styleIdsUpperB1, so positions past that gap are one lower than in
     * styleIdsUpperX's run.
     */
    public static final int[] styleIdsUpperH0 = {
            16842948,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843701,
            16843702,
            2130968668,
            2130968669,
            2130968670,
            2130968732,
            2130968827,
            2130969148,
            2130969149,
            2130969150,
            2130969151,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969160,
            2130969161,
            2130969162,
            2130969163,
            2130969164,
            2130969165,
            2130969166,
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171,
            2130969172,
            2130969173,
            2130969174,
            2130969175,
            2130969176,
            2130969177,
            2130969178,
            2130969180,
            2130969181,
            2130969182,
            2130969183,
            2130969184,
            2130969185,
            2130969186,
            2130969187,
            2130969188,
            2130969189,
            2130969191,
            2130969192,
            2130969193,
            2130969194,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969264,
            2130969269,
            2130969306,
            2130969311
    };

    /**
     * Two smaller ids (16842927 and 16842948) lead at indices 0 and 1, and the four larger ids
     * start at index 5.
     */
    public static final int[] styleIdsUpperI0 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968905,
            2130968907,
            2130969270,
            2130969519
    };

    /**
     * Holds only smaller-range ids; 16842931 at index 0 matches styleIdsC.
     */
    public static final int[] styleIdsUpperJ0 = {
            16842931,
            16842996,
            16842997,
            16843137
    };

    public static final int[] styleIdsUpperK0 = {
            2130969088,
            2130969092
    };

    public static final int[] styleIdsUpperL0 = {
            16843436,
            16843437
    };

    /**
     * Its first four values are exactly styleIdsO1. It adds 2130969742 at index 4, which is the
     * only element of styleIdsJ0.
     */
    public static final int[] styleIdsUpperM0 = {
            16842930,
            16843256,
            2130968946,
            2130968947,
            2130969742
    };

    public static final int[] styleIdsUpperN0 = {
            2130968768,
            2130969084,
            2130969085
    };

    /**
     * Holds 26 larger-range ids. It opens with 2130968630 and 2130968648, then a run of seven from
     * 2130968716 to 2130968722 at indices 2 to 8.
     */
    public static final int[] styleIdsUpperO0 = {
            2130968630,
            2130968648,
            2130968716,
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968722,
            2130969135,
            2130969136,
            2130969137,
            2130969138,
            2130969227,
            2130969230,
            2130969231,
            2130969730,
            2130969731,
            2130969732,
            2130969733,
            2130969734,
            2130969735,
            2130969736,
            2130969737,
            2130969743,
            2130969775
    };

    public static final int[] styleIdsUpperP0 = {
            2130968649,
            2130968650,
            2130968651,
            2130968652
    };

    public static final int[] styleIdsUpperQ0 = {
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236
    };

    /**
     * Its only value, 16843296, is index 2 of styleIdsUpperI1.
     */
    public static final int[] styleIdsUpperR0 = {
            16843296
    };

    /**
     * Holds 21 ids: six smaller ones, then fifteen larger ones starting with 2130968656 at index
     * 6. The last two, 2130969574 and 2130969575, also close styleIdsUpperW0 and styleIdsUpperM1.
     */
    public static final int[] styleIdsUpperS0 = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968656,
            2130968657,
            2130968854,
            2130968931,
            2130969074,
            2130969076,
            2130969077,
            2130969078,
            2130969081,
            2130969082,
            2130969428,
            2130969485,
            2130969488,
            2130969574,
            2130969575
    };

    public static final int[] styleIdsUpperT0 = {
            2130968739,
            2130969483,
            2130969534
    };

    /**
     * Holds ten ids. 16843277 is at index 0, and 2130969772 to 2130969774 take the last three
     * positions, 7 to 9.
     */
    public static final int[] styleIdsUpperU0 = {
            16843277,
            2130968880,
            2130968882,
            2130968883,
            2130968884,
            2130969336,
            2130969416,
            2130969772,
            2130969773,
            2130969774
    };

    public static final int[] styleIdsUpperV0 = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969103,
            2130969112,
            2130969113,
            2130969120,
            2130969121,
            2130969125
    };

    public static final int[] styleIdsUpperW0 = {
            16843237,
            2130968726,
            2130968741,
            2130968743,
            2130968744,
            2130968745,
            2130969428,
            2130969485,
            2130969488,
            2130969568,
            2130969574,
            2130969575
    };

    /**
     * Has the same two values as styleIdsUpperZ0 but is a distinct array. Its second element is
     * also the only element of styleIdsA2.
     */
    public static final int[] styleIdsUpperX0 = {
            2130968714,
            2130969741
    };

    /**
     * Holds 31 consecutive ids, 2130969272 to 2130969302, so index i holds 2130969272 + i; for
     * example, index 10 holds 2130969282. This holds only while the run stays unbroken.
     */
    public static final int[] styleIdsUpperY0 = {
            2130969272,
            2130969273,
            2130969274,
            2130969275,
            2130969276,
            2130969277,
            2130969278,
            2130969279,
            2130969280,
            2130969281,
            2130969282,
            2130969283,
            2130969284,
            2130969285,
            2130969286,
            2130969287,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969294,
            2130969295,
            2130969296,
            2130969297,
            2130969298,
            2130969299,
            2130969300,
            2130969301,
            2130969302
    };

    /**
     * Equal in content to styleIdsUpperX0. Arrays.equals on the two returns true, while == returns
     * false.
     */
    public static final int[] styleIdsUpperZ0 = {
            2130968714,
            2130969741
    };

    /**
     * Holds 2130969485 and 2130969488, a pair that also appears as two adjacent entries in many
     * other arrays, such as styleIdsUpperB, styleIdsM0 and styleIdsH2.
     */
    public static final int[] styleIdsA1 = {
            2130969485,
            2130969488
    };

    public static final int[] styleIdsB1 = {
            16843958,
            16844159,
            2130969209
    };

    public static final int[] styleIdsC1 = {
            16842804,
            16844159,
            2130969209
    };

    public static final int[] styleIdsD1 = {
            2130968774,
            2130969128
    };

    public static final int[] styleIdsE1 = {
            2130969330
    };

    /**
     * Holds six smaller-range ids. Five of them (all except 16843232) also appear in styleIdsG1,
     * but at different positions because G1 has more ids between them.
     */
    public static final int[] styleIdsF1 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };

    /**
     * Holds 23 ids. 16843237 closes the smaller range at index 11 and 16843375 is index 12, so the
     * larger ids begin at index 13 with 2130968589, the value skipped by styleIdsU.
     */
    public static final int[] styleIdsG1 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968589,
            2130968609,
            2130968611,
            2130968628,
            2130968830,
            2130969081,
            2130969082,
            2130969342,
            2130969513,
            2130969707
    };

    public static final int[] styleIdsH1 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969408,
            2130969584
    };

    public static final int[] styleIdsI1 = {
            2130969312,
            2130969313,
            2130969314,
            2130969315,
            2130969316,
            2130969317
    };

    public static final int[] styleIdsJ1 = {
            2130968631,
            2130968912,
            2130969320,
            2130969322,
            2130969371,
            2130969722
    };

    public static final int[] styleIdsK1 = {
            2130969344,
            2130969347
    };

    public static final int[] styleIdsL1 = {
            2130968634,
            2130968868,
            2130969140,
            2130969318,
            2130969321,
            2130969524
    };

    public static final int[] styleIdsM1 = {
            2130968885,
            2130969141
    };

    public static final int[] styleIdsN1 = {
            2130969634,
            2130969635,
            2130969636
    };

    public static final int[] styleIdsO1 = {
            16842930,
            16843256,
            2130968946,
            2130968947
    };

    public static final int[] styleIdsP1 = {
            16842964,
            16842973,
            16843039,
            2130968931,
            2130969048,
            2130969102,
            2130969104,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
            2130969122,
            2130969125,
            2130969271,
            2130969485,
            2130969488
    };

    public static final int[] styleIdsQ1 = {
            2130968771,
            2130969633
    };

    public static final int[] styleIdsR1 = {
            2130968909,
            2130968910,
            2130968911,
            2130969208,
            2130969260,
            2130969268,
            2130969326,
            2130969334,
            2130969348,
            2130969708,
            2130969709,
            2130969710
    };

    public static final int[] styleIdsS1 = {
            2130968847,
            2130969000,
            2130969427,
            2130969529
    };

    public static final int[] styleIdsT1 = {
            16843126,
            16843465,
            2130969351
    };

    public static final int[] styleIdsU1 = {
            2130969560
    };

    /**
     * Holds 36 ids: sixteen smaller ones (indices 0 to 15), then twenty larger ones ending with
     * 2130969760 at index 35.
     */
    public static final int[] styleIdsV1 = {
            16842754,
            16842765,
            16842766,
            16842994,
            16843233,
            16843238,
            16843240,
            16843241,
            16843242,
            16843243,
            16843244,
            16843245,
            16843246,
            16843491,
            16844124,
            16844129,
            2130968621,
            2130968623,
            2130968888,
            2130968893,
            2130968935,
            2130968936,
            2130969036,
            2130969074,
            2130969079,
            2130969101,
            2130969126,
            2130969139,
            2130969349,
            2130969378,
            2130969480,
            2130969511,
            2130969533,
            2130969594,
            2130969688,
            2130969760
    };

    /**
     * Same four values in the same order as styleIdsX1, held as a separate array object.
     */
    public static final int[] styleIdsW1 = {
            16842994,
            16843049,
            16843050,
            2130968622
    };

    /**
     * A separate copy of the contents of styleIdsW1. Changing an element of one does not change
     * the other.
     */
    public static final int[] styleIdsX1 = {
            16842994,
            16843049,
            16843050,
            2130968622
    };

    public static final int[] styleIdsY1 = {
            16843239,
            2130969097,
            2130969350
    };

    public static final int[] styleIdsZ1 = {
            16843039,
            16843040,
            2130969264,
            2130969269
    };

    /**
     * Holds 16 larger-range ids, including the nine-long run 2130969396 to 2130969404 at indices 4
     * to 12.
     */
    public static final int[] styleIdsUpperA1 = {
            2130968733,
            2130968899,
            2130968925,
            2130968929,
            2130969396,
            2130969397,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969402,
            2130969403,
            2130969404,
            2130969478,
            2130969600,
            2130969601
    };

    public static final int[] styleIdsUpperB1 = {
            16842972,
            16843551,
            2130969179,
            2130969321,
            2130969751
    };

    public static final int[] styleIdsUpperC1 = {
            2130969255
    };

    public static final int[] styleIdsUpperD1 = {
            2130969309,
            2130969746
    };

    public static final int[] styleIdsUpperE1 = {
            2130969354,
            2130969360
    };

    /**
     * Three smaller ids come first. The run 2130968995 to 2130968999 follows at indices 3 to 7,
     * and 2130969553 ends the array at index 11.
     */
    public static final int[] styleIdsUpperF1 = {
            16842948,
            16842987,
            16842993,
            2130968995,
            2130968996,
            2130968997,
            2130968998,
            2130968999,
            2130969142,
            2130969426,
            2130969540,
            2130969553
    };

    public static final int[] styleIdsUpperG1 = {
            2130969098
    };

    public static final int[] styleIdsUpperH1 = {
            2130968678
    };

    /**
     * Holds 17 ids: four smaller ones at indices 0 to 3, with 16843296 at index 2, then thirteen
     * larger ones.
     */
    public static final int[] styleIdsUpperI1 = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968776,
            2130968823,
            2130968886,
            2130969042,
            2130969083,
            2130969139,
            2130969412,
            2130969413,
            2130969474,
            2130969475,
            2130969585,
            2130969593,
            2130969752
    };

    public static final int[] styleIdsUpperJ1 = {
            16842994,
            16843062,
            2130968615,
            2130969305,
            2130969477,
            2130969525,
            2130969739
    };

    /**
     * 16843037 leads, followed by seven consecutive ids from 2130969546 to 2130969552, so index i
     * (for i from 1 to 7) holds 2130969545 + i.
     */
    public static final int[] styleIdsUpperK1 = {
            16843037,
            2130969546,
            2130969547,
            2130969548,
            2130969549,
            2130969550,
            2130969551,
            2130969552
    };

    /**
     * Ten ids from 2130968849 to 2130968859 that skip 2130968854, which appears in
     * styleIdsUpperS0. 2130968855 is therefore at index 5, not 6.
     */
    public static final int[] styleIdsUpperL1 = {
            2130968849,
            2130968850,
            2130968851,
            2130968852,
            2130968853,
            2130968855,
            2130968856,
            2130968857,
            2130968858,
            2130968859
    };

    /**
     * Its first seven entries run unbroken from 2130968837 to 2130968843, and then come two pairs
     * that recur elsewhere: 2130969485 and 2130969488, then 2130969574 and 2130969575.
     */
    public static final int[] styleIdsUpperM1 = {
            2130968837,
            2130968838,
            2130968839,
            2130968840,
            2130968841,
            2130968842,
            2130968843,
            2130969485,
            2130969488,
            2130969574,
            2130969575
    };

    /**
     * Holds 16 ids that jump from 2130969492 at index 2 to 2130969497 at index 3. The four values
     * in between make up styleIdsUpperO1.
     */
    public static final int[] styleIdsUpperN1 = {
            2130969490,
            2130969491,
            2130969492,
            2130969497,
            2130969498,
            2130969499,
            2130969500,
            2130969501,
            2130969502,
            2130969503,
            2130969504,
            2130969505,
            2130969506,
            2130969507,
            2130969508,
            2130969509
    };

    public static final int[] styleIdsUpperO1 = {
            2130969493,
            2130969494,
            2130969495,
            2130969496
    };

    public static final int[] styleIdsUpperP1 = {
            2130968711,
            2130968809,
            2130969465
    };

    /**
     * Holds 11 ids. 2130969425 at index 5 equals styleIdsV's only value.
     */
    public static final int[] styleIdsUpperQ1 = {
            2130968847,
            2130968889,
            2130969000,
            2130969060,
            2130969390,
            2130969425,
            2130969427,
            2130969529,
            2130969597,
            2130969744,
            2130969745
    };

    /**
     * Holds 22 ids. Five smaller ones come first, then the larger run begins with 2130969043 at
     * index 5 and ends with 2130969717 at index 21.
     */
    public static final int[] styleIdsUpperR1 = {
            16842766,
            16842788,
            16843078,
            16843486,
            16843487,
            2130969043,
            2130969044,
            2130969131,
            2130969132,
            2130969671,
            2130969672,
            2130969673,
            2130969674,
            2130969675,
            2130969679,
            2130969680,
            2130969681,
            2130969685,
            2130969713,
            2130969714,
            2130969715,
            2130969717
    };

    public static final int[] styleIdsUpperS1 = {
            2130969537,
            2130969538,
            2130969539
    };

    public static final int[] styleIdsUpperT1 = {
            16843039,
            2130968610,
            2130968632,
            2130968653,
            2130968656,
            2130968657,
            2130968931,
            2130969261
    };

    public static final int[] styleIdsUpperU1 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969393
    };

    public static final int[] styleIdsUpperV1 = {
            16842960,
            2130968828
    };

    public static final int[] styleIdsUpperW1 = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };

    public static final int[] styleIdsUpperX1 = {
            16843161
    };

    public static final int[] styleIdsUpperY1 = {
            2130968887
    };

    /**
     * Three smaller ids lead, the third being 16843074, which also opens styleIdsR. Eleven larger
     * ids follow at indices 3 to 13.
     */
    public static final int[] styleIdsUpperZ1 = {
            16843044,
            16843045,
            16843074,
            2130969526,
            2130969544,
            2130969598,
            2130969599,
            2130969603,
            2130969676,
            2130969677,
            2130969678,
            2130969712,
            2130969719,
            2130969720
    };

    public static final int[] styleIdsA2 = {
            2130969741
    };

    /**
     * Same ten values as styleIdsC2 in the same order, in a separate array. It also contains all
     * six values of styleIdsUpperH, plus 16843627, 16843628, 2130969604 and 2130969605.
     */
    public static final int[] styleIdsB2 = {
            16843247,
            16843248,
            16843249,
            16843627,
            16843628,
            2130968903,
            2130969595,
            2130969596,
            2130969604,
            2130969605
    };

    /**
     * A distinct array whose contents equal styleIdsB2. A change to either one must be made to
     * both if they are to stay equal.
     */
    public static final int[] styleIdsC2 = {
            16843247,
            16843248,
            16843249,
            16843627,
            16843628,
            2130968903,
            2130969595,
            2130969596,
            2130969604,
            2130969605
    };

    public static final int[] styleIdsD2 = {
            16842754,
            16842994,
            16843087
    };

    /**
     * Holds 26 ids from 2130969606 that skip 2130969629. Up to index 22, index i holds 2130969606
     * + i; after the gap, 2130969630 is at index 23 rather than 24.
     */
    public static final int[] styleIdsE2 = {
            2130969606,
            2130969607,
            2130969608,
            2130969609,
            2130969610,
            2130969611,
            2130969612,
            2130969613,
            2130969614,
            2130969615,
            2130969616,
            2130969617,
            2130969618,
            2130969619,
            2130969620,
            2130969621,
            2130969622,
            2130969623,
            2130969624,
            2130969625,
            2130969626,
            2130969627,
            2130969628,
            2130969630,
            2130969631,
            2130969632
    };

    /**
     * Holds 16 ids: twelve smaller ones at indices 0 to 11, then four larger ones that also appear
     * in styleIdsT.
     */
    public static final int[] styleIdsF2 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969024,
            2130969033,
            2130969637,
            2130969665
    };

    public static final int[] styleIdsG2 = {
            2130969663
    };

    /**
     * Holds 63 ids. Three smaller ones lead, followed by runs of larger ids such as 2130968689 to
     * 2130968699 at indices 3 to 13. 2130969485 and 2130969488 sit at indices 53 and 54.
     */
    public static final int[] styleIdsH2 = {
            16842766,
            16842906,
            16843088,
            2130968689,
            2130968690,
            2130968691,
            2130968692,
            2130968693,
            2130968694,
            2130968695,
            2130968696,
            2130968697,
            2130968698,
            2130968699,
            2130968860,
            2130968861,
            2130968862,
            2130968863,
            2130968864,
            2130968865,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968941,
            2130968942,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968962,
            2130969052,
            2130969053,
            2130969054,
            2130969055,
            2130969062,
            2130969063,
            2130969064,
            2130969065,
            2130969364,
            2130969365,
            2130969366,
            2130969367,
            2130969368,
            2130969385,
            2130969386,
            2130969387,
            2130969405,
            2130969406,
            2130969407,
            2130969485,
            2130969488,
            2130969555,
            2130969556,
            2130969557,
            2130969558,
            2130969559,
            2130969590,
            2130969591,
            2130969592
    };

    /**
     * Holds 33 consecutive ids from 2130969431 to 2130969463, so index i holds 2130969431 + i and
     * the last index, 32, holds 2130969463.
     */
    public static final int[] styleIdsI2 = {
            2130969431,
            2130969432,
            2130969433,
            2130969434,
            2130969435,
            2130969436,
            2130969437,
            2130969438,
            2130969439,
            2130969440,
            2130969441,
            2130969442,
            2130969443,
            2130969444,
            2130969445,
            2130969446,
            2130969447,
            2130969448,
            2130969449,
            2130969450,
            2130969451,
            2130969452,
            2130969453,
            2130969454,
            2130969455,
            2130969456,
            2130969457,
            2130969458,
            2130969459,
            2130969460,
            2130969461,
            2130969462,
            2130969463
    };

    public static final int[] styleIdsJ2 = {
            16842804,
            2130968943,
            2130968944
    };

    /**
     * Holds 30 ids. Like styleIdsB it contains the run 2130968831 to 2130968836, but here at
     * indices 5 to 10 instead of 3 to 8.
     */
    public static final int[] styleIdsK2 = {
            16842927,
            16843072,
            2130968708,
            2130968784,
            2130968785,
            2130968831,
            2130968832,
            2130968833,
            2130968834,
            2130968835,
            2130968836,
            2130969228,
            2130969229,
            2130969262,
            2130969271,
            2130969328,
            2130969329,
            2130969393,
            2130969586,
            2130969587,
            2130969588,
            2130969688,
            2130969690,
            2130969691,
            2130969692,
            2130969693,
            2130969694,
            2130969695,
            2130969696,
            2130969697
    };

    public static final int[] styleIdsL2 = {
            2130968738,
            2130969561
    };

    public static final int[] styleIdsM2 = {
            16842804,
            16842965,
            16842998,
            16843071,
            16843072,
            16843087,
            2130968656
    };

    /**
     * Matches the smaller-range head of styleIdsZ0 without 16843551, so each shared value sits one
     * index lower here.
     */
    public static final int[] styleIdsN2 = {
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843770,
            16843840
    };

    public static final int[] styleIdsO2 = {
            16842960,
            2130968646,
            2130968825,
            2130968826,
            2130968926,
            2130969141,
            2130969319,
            2130969371,
            2130969554,
            2130969721,
            2130969723
    };

    public static final int[] styleIdsP2 = {
            2130968828,
            2130969421,
            2130969422,
            2130969423,
            2130969424
    };

    public static final int[] styleIdsQ2 = {
            16842752,
            16842970,
            2130969356,
            2130969359,
            2130969668
    };

    public static final int[] styleIdsR2 = {
            16842964,
            2130968656,
            2130968657
    };

    public static final int[] styleIdsS2 = {
            16842948
    };

    public static final int[] styleIdsT2 = {
            16842960,
            16842994,
            16842995
    };

    /**
     * Holds 40 ids, all in the larger range. Even the largest gap, from 2130969771 down to
     * 2130968620, is 1151, so differences between any ids in this file stay far inside the int
     * range.
     */
    public static final int[] styleIdsU2 = {
            2130968620,
            2130968640,
            2130968822,
            2130968879,
            2130968881,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130969002,
            2130969038,
            2130969039,
            2130969045,
            2130969046,
            2130969047,
            2130969049,
            2130969050,
            2130969068,
            2130969070,
            2130969071,
            2130969072,
            2130969265,
            2130969308,
            2130969337,
            2130969338,
            2130969339,
            2130969352,
            2130969369,
            2130969370,
            2130969469,
            2130969517,
            2130969518,
            2130969520,
            2130969523,
            2130969666,
            2130969699,
            2130969700,
            2130969747,
            2130969771
    };

    /**
     * A one-element array; only index 0 is valid.
     */
    public static final int[] styleIdsV2 = {
            2130968729
    };
}
