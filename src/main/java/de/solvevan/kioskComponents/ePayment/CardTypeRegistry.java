/*
 * Builds one table of card types for the whole process. getInstance creates the single instance on
 * first use, and its constructor fills the inherited CardNames table with one registerCard call
 * per entry. Each CardNameItem takes a first number, a second number and a display name, in that
 * order. Callers reach the table only through getInstance, since the constructor is private and
 * the class is final. This class fixes every entry at construction and offers no way to change
 * them afterwards.
 */
package de.solvevan.kioskComponents.ePayment;

/**
 * Final with a private constructor, so getInstance is the only way to obtain an instance and no
 * subclass can add another.
 */
public final class CardTypeRegistry extends CardNames {

    /**
     * Stays null until the first getInstance call, so the registrations run only when the table is
     * first needed.
     */
    private static CardTypeRegistry single = null;

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build two
     * instances. After the first call every caller gets the same object. The lock is taken on
     * every call, including when the instance already exists.
     */
    public synchronized static CardTypeRegistry getInstance() {
        if (single == null)
            single = new CardTypeRegistry();
        return single;
    }

    // Private constructor prevents instantiation from other classes
    private CardTypeRegistry() {
        // Runs the CardNames constructor first, before single is set and before any registerCard
        // call.
        super();
        // Because single is set before the registrations, a getInstance call made on the same
        // thread during construction returns this partly filled instance rather than constructing
        // another, since the class lock is reentrant. getInstance later assigns the same object
        // again, which changes nothing.
        single = this;



        // The first values run 0 to 8 and then jump, with gaps after 8, 23, 145, 199, 212, 243 and
        // 270. The first value is therefore not a list position, and new entries must not assume
        // consecutive numbers.
        registerCard(new CardNameItem(0, 5, "Girocard"));
        registerCard(new CardNameItem(1, 6, "MasterCard"));
        registerCard(new CardNameItem(2, 8, "AMEX"));
        registerCard(new CardNameItem(3, 10, "VISA"));
        registerCard(new CardNameItem(4, 12, "Diners"));
        registerCard(new CardNameItem(5, 14, "JCB"));
        // Entries 0, 6 and 7 share the second value 5, and 6 and 7 also share the name. Other
        // shared second values are 2 (entries 30 and 98), 34 (entries 42, 43 and 53) and 16
        // (entries 54 and 55). The second value alone does not pick out one entry.
        registerCard(new CardNameItem(6, 5, "girocard"));
        registerCard(new CardNameItem(7, 5, "girocard"));
        registerCard(new CardNameItem(8, 46, "Maestro"));
        // Every second value above 65535 in this table equals 65536 plus the entry's first value.
        // Here 65536 + 21 = 65557, and two lines below 65536 + 25 = 65561. Smaller second values
        // follow no such rule: entry 3, for instance, has 10.
        registerCard(new CardNameItem(21, 65557, "AirPlus Company Card"));
        registerCard(new CardNameItem(22, 194, "AirPlus Cargo Card"));
        registerCard(new CardNameItem(23, 127, "AirPlus Card"));
        registerCard(new CardNameItem(25, 65561, "Bahn Card"));
        registerCard(new CardNameItem(26, 65562, "P-CARD"));
        registerCard(new CardNameItem(27, 30, "GeldKarte"));
        registerCard(new CardNameItem(28, 42, "Comfort Card"));
        registerCard(new CardNameItem(29, 65565, "Shopping Card"));
        registerCard(new CardNameItem(30, 2, "ec-Chip-Card"));
        registerCard(new CardNameItem(31, 40, "BSW"));
        registerCard(new CardNameItem(32, 66, "family dent"));
        registerCard(new CardNameItem(33, 64, "shopping plus"));
        registerCard(new CardNameItem(34, 65570, "Telecash Kundenkarte"));
        registerCard(new CardNameItem(35, 65571, "Allcash Kundenkarte"));
        registerCard(new CardNameItem(36, 65572, "Ruefach Masters"));
        registerCard(new CardNameItem(37, 156, "Routex AGIP"));
        registerCard(new CardNameItem(38, 65574, "Routex BP"));
        registerCard(new CardNameItem(39, 65575, "Routex IP"));
        registerCard(new CardNameItem(40, 65576, "Routex OMV"));
        registerCard(new CardNameItem(41, 65577, "Routex STATOIL"));
        registerCard(new CardNameItem(42, 34, "Lomo1"));
        registerCard(new CardNameItem(43, 34, "Lomo3"));
        registerCard(new CardNameItem(44, 65580, "SVG"));
        registerCard(new CardNameItem(45, 158, "Total Euro Trafic"));
        registerCard(new CardNameItem(46, 65582, "EuroShell CRT Servicekarte"));
        registerCard(new CardNameItem(47, 20, "EuroShell Flottenkarte"));
        registerCard(new CardNameItem(48, 220, "EuroShell Privatkarte"));
        registerCard(new CardNameItem(49, 28, "Uta"));
        registerCard(new CardNameItem(50, 65586, "Routex ARAL"));
        registerCard(new CardNameItem(51, 65587, "DKV"));
        registerCard(new CardNameItem(52, 144, "GdB"));
        registerCard(new CardNameItem(53, 34, "Lomo2"));
        registerCard(new CardNameItem(54, 16, "Esso1"));
        registerCard(new CardNameItem(55, 16, "Esso2"));
        registerCard(new CardNameItem(56, 152, "Westfalen Card"));
        registerCard(new CardNameItem(57, 22, "DEA"));
        registerCard(new CardNameItem(58, 65594, "DKV Selection"));
        registerCard(new CardNameItem(59, 24, "Leaseplan"));
        registerCard(new CardNameItem(60, 26, "OK"));
        registerCard(new CardNameItem(61, 3, "Miles and More"));
        registerCard(new CardNameItem(62, 32, "Hessol"));
        registerCard(new CardNameItem(63, 36, "Woehrl"));
        registerCard(new CardNameItem(64, 65600, "PLOSE"));
        registerCard(new CardNameItem(65, 65601, "RESSA"));
        registerCard(new CardNameItem(66, 65602, "MS EUROPE"));
        registerCard(new CardNameItem(67, 38, "Breuninger"));
        registerCard(new CardNameItem(68, 44, "Yess"));
        registerCard(new CardNameItem(69, 48, "Easycard"));
        registerCard(new CardNameItem(70, 54, "Hertie"));
        registerCard(new CardNameItem(71, 56, "Goertz"));
        registerCard(new CardNameItem(72, 65608, "PrePaid"));
        registerCard(new CardNameItem(73, 58, "Lafayette"));
        registerCard(new CardNameItem(74, 60, "Heinemann"));
        registerCard(new CardNameItem(75, 62, "Harley Davidson"));
        registerCard(new CardNameItem(76, 68, "Karstadt"));
        registerCard(new CardNameItem(77, 70, "Hagebau"));
        registerCard(new CardNameItem(78, 74, "HP"));
        registerCard(new CardNameItem(79, 78, "Koch"));
        registerCard(new CardNameItem(80, 65616, "Herkules"));
        registerCard(new CardNameItem(81, 80, "XTRA"));
        registerCard(new CardNameItem(82, 82, "Optimus"));
        registerCard(new CardNameItem(83, 84, "VW-Club"));
        registerCard(new CardNameItem(84, 86, "Scandlines"));
        registerCard(new CardNameItem(85, 88, "Cast Pay"));
        registerCard(new CardNameItem(86, 90, "Cast Bonus"));
        registerCard(new CardNameItem(87, 92, "ECM"));
        registerCard(new CardNameItem(88, 94, "Solitair"));
        registerCard(new CardNameItem(89, 142, "Weat"));
        registerCard(new CardNameItem(90, 146, "DKV Blue"));
        registerCard(new CardNameItem(91, 148, "Jet"));
        registerCard(new CardNameItem(92, 150, "Eurotraffic"));
        registerCard(new CardNameItem(93, 154, "Elf"));
        registerCard(new CardNameItem(94, 160, "Avia"));
        registerCard(new CardNameItem(95, 162, "BFT"));
        registerCard(new CardNameItem(96, 65632, "any card"));
        registerCard(new CardNameItem(97, 166, "Pan Diesel"));
        registerCard(new CardNameItem(98, 2, "ec-Karte"));
        registerCard(new CardNameItem(99, 65635, "System-Data"));
        registerCard(new CardNameItem(100, 176, "Baywa"));
        registerCard(new CardNameItem(101, 177, "Roadrunner"));
        registerCard(new CardNameItem(102, 178, "Go"));
        registerCard(new CardNameItem(103, 179, "Xnet"));
        registerCard(new CardNameItem(104, 180, "Paysafe Blue"));
        registerCard(new CardNameItem(105, 181, "Paysafe Red"));
        registerCard(new CardNameItem(106, 182, "Tele2"));
        registerCard(new CardNameItem(107, 183, "Sunrise"));
        registerCard(new CardNameItem(108, 184, "Sonera ZED"));
        registerCard(new CardNameItem(109, 185, "Quam"));
        registerCard(new CardNameItem(110, 186, "MOX Universal"));
        registerCard(new CardNameItem(111, 187, "MOX Calling"));
        registerCard(new CardNameItem(112, 196, "DANKORT"));
        registerCard(new CardNameItem(113, 197, "VISA-DANKORT"));
        registerCard(new CardNameItem(114, 198, "CUP"));
        registerCard(new CardNameItem(115, 65651, "HORNBACH_CREDITNOTE"));
        registerCard(new CardNameItem(116, 137, "HORNBACH_PROFI"));
        registerCard(new CardNameItem(117, 138, "HORNBACH_WELT"));
        registerCard(new CardNameItem(118, 65654, "HORNBACH"));
        registerCard(new CardNameItem(119, 238, "Ikea Family"));
        registerCard(new CardNameItem(120, 65656, "Conrad"));
        registerCard(new CardNameItem(121, 65657, "Boecker"));
        registerCard(new CardNameItem(122, 65658, "SG"));
        registerCard(new CardNameItem(123, 65659, "S. Oliver"));
        registerCard(new CardNameItem(124, 65660, "Fraenky"));
        registerCard(new CardNameItem(125, 65661, "Pay Bonus"));
        registerCard(new CardNameItem(126, 65662, "BWE"));
        registerCard(new CardNameItem(127, 65663, "Akzenta"));
        registerCard(new CardNameItem(128, 65664, "Dresdner Plus"));
        registerCard(new CardNameItem(129, 219, "Gift card (telecash)"));
        registerCard(new CardNameItem(130, 65666, "Present"));
        registerCard(new CardNameItem(131, 7, "EAPS card"));
        registerCard(new CardNameItem(132, 13, "V-Pay card"));
        registerCard(new CardNameItem(133, 241, "Intercard card"));
        registerCard(new CardNameItem(134, 65670, "Cardtech card"));
        registerCard(new CardNameItem(135, 218, "Concardis gift card"));
        registerCard(new CardNameItem(136, 201, "Lunch card"));
        registerCard(new CardNameItem(137, 65673, "Happy digits card"));
        registerCard(new CardNameItem(138, 65674, "Lidl MAK (employee card)"));
        registerCard(new CardNameItem(139, 65675, "Lidl KK (customer card)"));
        registerCard(new CardNameItem(140, 65676, "Lidl GK (gift card)"));
        registerCard(new CardNameItem(141, 149, "Gulf card"));
        registerCard(new CardNameItem(142, 65678, "TC cash"));
        registerCard(new CardNameItem(143, 233, "f+f card"));
        registerCard(new CardNameItem(144, 65680, "IC-Gutscheinkarte"));
        registerCard(new CardNameItem(145, 202, "Payback"));
        registerCard(new CardNameItem(192, 188, "Loop"));
        registerCard(new CardNameItem(193, 189, "Go Bananas"));
        registerCard(new CardNameItem(194, 190, "Free and Easy"));
        registerCard(new CardNameItem(195, 195, "HEM"));
        registerCard(new CardNameItem(196, 191, "Call Ya"));
        registerCard(new CardNameItem(197, 192, "VCS_DAFA"));
        registerCard(new CardNameItem(198, 193, "Caravaning"));
        registerCard(new CardNameItem(199, 1, "Douglas"));
        registerCard(new CardNameItem(208, 65744, "Laser"));
        registerCard(new CardNameItem(209, 65745, "Switch"));
        registerCard(new CardNameItem(210, 65746, "Solo"));
        registerCard(new CardNameItem(211, 11, "Visa-Electron"));
        registerCard(new CardNameItem(212, 65748, "Delta"));
        registerCard(new CardNameItem(241, 76, "Ikea"));
        registerCard(new CardNameItem(242, 65778, "BREXCD"));
        registerCard(new CardNameItem(243, 65779, "Hectronic parking ePurse"));
        // Entries 256 to 263 form an unbroken run whose second values 65792 to 65799 keep the
        // 65536-plus rule. Entries 264, 266, 267, 268 and 270 in the same run use small values
        // instead.
        registerCard(new CardNameItem(256, 65792, "Swiss EC card"));
        registerCard(new CardNameItem(257, 65793, "Cash card"));
        registerCard(new CardNameItem(258, 65794, "Swiss post card"));
        registerCard(new CardNameItem(259, 65795, "M-Card"));
        registerCard(new CardNameItem(260, 65796, "Zueri card"));
        registerCard(new CardNameItem(261, 65797, "Berner card"));
        registerCard(new CardNameItem(262, 65798, "Basler card"));
        registerCard(new CardNameItem(263, 65799, "Moevenpick card"));
        registerCard(new CardNameItem(264, 57, "Power card"));
        registerCard(new CardNameItem(265, 65801, "Cover card"));
        registerCard(new CardNameItem(266, 49, "Jelmoli card"));
        registerCard(new CardNameItem(267, 35, "MyOne card"));
        registerCard(new CardNameItem(268, 67, "Wir card"));
        registerCard(new CardNameItem(269, 65805, "AGROLA ENERGY card"));
        registerCard(new CardNameItem(270, 45, "Data standard card"));
        registerCard(new CardNameItem(512, 217, "Austrian maestro card"));
        // Written as the sum 65537 + 512, which the compiler folds to 66049. That equals 65536 +
        // 513, so this entry also keeps the first-value-plus-65536 pattern.
        registerCard(new CardNameItem(513, 65537 + 512, "Quick card"));
    }
}
