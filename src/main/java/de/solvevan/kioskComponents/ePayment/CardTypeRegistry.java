package de.solvevan.kioskComponents.ePayment;

/**
 * Singleton table of card types, filled once in the constructor. Each entry pairs a first
 * argument, a second argument and a display name.
 */
public final class CardTypeRegistry extends CardRegistryBase {

    private static CardTypeRegistry single = null;

    /**
     * Returns the single instance and builds it on the first call. It never removes registered
     * cards. It is synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static CardTypeRegistry clearCards() {
        if (single == null)
            single = new CardTypeRegistry();
        return single;
    }

    // Private constructor prevents instantiation from other classes
    private CardTypeRegistry() {
        super();
        // single is set before any entry is registered, so it already refers to this instance
        // while the table is filled.
        single = this;



        // First arguments are unique but not contiguous. They jump from 8 to 21, 23 to 25, 145 to
        // 192, 199 to 208, 212 to 241, 243 to 256 and 270 to 512.
        registerCard(new CardType(0, 5, "Girocard"));
        registerCard(new CardType(1, 6, "MasterCard"));
        registerCard(new CardType(2, 8, "AMEX"));
        registerCard(new CardType(3, 10, "VISA"));
        registerCard(new CardType(4, 12, "Diners"));
        registerCard(new CardType(5, 14, "JCB"));
        // Second arguments repeat: 5 for ids 0, 6 and 7, 2 for ids 30 and 98, 34 for ids 42, 43
        // and 53, and 16 for ids 54 and 55. Ids 6 and 7 also share the same name.
        registerCard(new CardType(6, 5, "girocard"));
        registerCard(new CardType(7, 5, "girocard"));
        registerCard(new CardType(8, 46, "Maestro"));
        // Every second argument of 65536 or more equals 65536 plus the entry's first argument,
        // e.g. 21 gives 65557 and 243 gives 65779. All other second arguments lie between 1 and
        // 241.
        registerCard(new CardType(21, 65557, "AirPlus Company Card"));
        registerCard(new CardType(22, 194, "AirPlus Cargo Card"));
        registerCard(new CardType(23, 127, "AirPlus Card"));
        registerCard(new CardType(25, 65561, "Bahn Card"));
        registerCard(new CardType(26, 65562, "P-CARD"));
        registerCard(new CardType(27, 30, "GeldKarte"));
        registerCard(new CardType(28, 42, "Comfort Card"));
        registerCard(new CardType(29, 65565, "Shopping Card"));
        registerCard(new CardType(30, 2, "ec-Chip-Card"));
        registerCard(new CardType(31, 40, "BSW"));
        registerCard(new CardType(32, 66, "family dent"));
        registerCard(new CardType(33, 64, "shopping plus"));
        registerCard(new CardType(34, 65570, "Telecash Kundenkarte"));
        registerCard(new CardType(35, 65571, "Allcash Kundenkarte"));
        registerCard(new CardType(36, 65572, "Ruefach Masters"));
        registerCard(new CardType(37, 156, "Routex AGIP"));
        registerCard(new CardType(38, 65574, "Routex BP"));
        registerCard(new CardType(39, 65575, "Routex IP"));
        registerCard(new CardType(40, 65576, "Routex OMV"));
        registerCard(new CardType(41, 65577, "Routex STATOIL"));
        registerCard(new CardType(42, 34, "Lomo1"));
        registerCard(new CardType(43, 34, "Lomo3"));
        registerCard(new CardType(44, 65580, "SVG"));
        registerCard(new CardType(45, 158, "Total Euro Trafic"));
        registerCard(new CardType(46, 65582, "EuroShell CRT Servicekarte"));
        registerCard(new CardType(47, 20, "EuroShell Flottenkarte"));
        registerCard(new CardType(48, 220, "EuroShell Privatkarte"));
        registerCard(new CardType(49, 28, "Uta"));
        registerCard(new CardType(50, 65586, "Routex ARAL"));
        registerCard(new CardType(51, 65587, "DKV"));
        registerCard(new CardType(52, 144, "GdB"));
        registerCard(new CardType(53, 34, "Lomo2"));
        registerCard(new CardType(54, 16, "Esso1"));
        registerCard(new CardType(55, 16, "Esso2"));
        registerCard(new CardType(56, 152, "Westfalen Card"));
        registerCard(new CardType(57, 22, "DEA"));
        registerCard(new CardType(58, 65594, "DKV Selection"));
        registerCard(new CardType(59, 24, "Leaseplan"));
        registerCard(new CardType(60, 26, "OK"));
        registerCard(new CardType(61, 3, "Miles and More"));
        registerCard(new CardType(62, 32, "Hessol"));
        registerCard(new CardType(63, 36, "Woehrl"));
        registerCard(new CardType(64, 65600, "PLOSE"));
        registerCard(new CardType(65, 65601, "RESSA"));
        registerCard(new CardType(66, 65602, "MS EUROPE"));
        registerCard(new CardType(67, 38, "Breuninger"));
        registerCard(new CardType(68, 44, "Yess"));
        registerCard(new CardType(69, 48, "Easycard"));
        registerCard(new CardType(70, 54, "Hertie"));
        registerCard(new CardType(71, 56, "Goertz"));
        registerCard(new CardType(72, 65608, "PrePaid"));
        registerCard(new CardType(73, 58, "Lafayette"));
        registerCard(new CardType(74, 60, "Heinemann"));
        registerCard(new CardType(75, 62, "Harley Davidson"));
        registerCard(new CardType(76, 68, "Karstadt"));
        registerCard(new CardType(77, 70, "Hagebau"));
        registerCard(new CardType(78, 74, "HP"));
        registerCard(new CardType(79, 78, "Koch"));
        registerCard(new CardType(80, 65616, "Herkules"));
        registerCard(new CardType(81, 80, "XTRA"));
        registerCard(new CardType(82, 82, "Optimus"));
        registerCard(new CardType(83, 84, "VW-Club"));
        registerCard(new CardType(84, 86, "Scandlines"));
        registerCard(new CardType(85, 88, "Cast Pay"));
        registerCard(new CardType(86, 90, "Cast Bonus"));
        registerCard(new CardType(87, 92, "ECM"));
        registerCard(new CardType(88, 94, "Solitair"));
        registerCard(new CardType(89, 142, "Weat"));
        registerCard(new CardType(90, 146, "DKV Blue"));
        registerCard(new CardType(91, 148, "Jet"));
        registerCard(new CardType(92, 150, "Eurotraffic"));
        registerCard(new CardType(93, 154, "Elf"));
        registerCard(new CardType(94, 160, "Avia"));
        registerCard(new CardType(95, 162, "BFT"));
        registerCard(new CardType(96, 65632, "any card"));
        registerCard(new CardType(97, 166, "Pan Diesel"));
        registerCard(new CardType(98, 2, "ec-Karte"));
        registerCard(new CardType(99, 65635, "System-Data"));
        registerCard(new CardType(100, 176, "Baywa"));
        registerCard(new CardType(101, 177, "Roadrunner"));
        registerCard(new CardType(102, 178, "Go"));
        registerCard(new CardType(103, 179, "Xnet"));
        registerCard(new CardType(104, 180, "Paysafe Blue"));
        registerCard(new CardType(105, 181, "Paysafe Red"));
        registerCard(new CardType(106, 182, "Tele2"));
        registerCard(new CardType(107, 183, "Sunrise"));
        registerCard(new CardType(108, 184, "Sonera ZED"));
        registerCard(new CardType(109, 185, "Quam"));
        registerCard(new CardType(110, 186, "MOX Universal"));
        registerCard(new CardType(111, 187, "MOX Calling"));
        registerCard(new CardType(112, 196, "DANKORT"));
        registerCard(new CardType(113, 197, "VISA-DANKORT"));
        registerCard(new CardType(114, 198, "CUP"));
        registerCard(new CardType(115, 65651, "HORNBACH_CREDITNOTE"));
        registerCard(new CardType(116, 137, "HORNBACH_PROFI"));
        registerCard(new CardType(117, 138, "HORNBACH_WELT"));
        registerCard(new CardType(118, 65654, "HORNBACH"));
        registerCard(new CardType(119, 238, "Ikea Family"));
        registerCard(new CardType(120, 65656, "Conrad"));
        registerCard(new CardType(121, 65657, "Boecker"));
        registerCard(new CardType(122, 65658, "SG"));
        registerCard(new CardType(123, 65659, "S. Oliver"));
        registerCard(new CardType(124, 65660, "Fraenky"));
        registerCard(new CardType(125, 65661, "Pay Bonus"));
        registerCard(new CardType(126, 65662, "BWE"));
        registerCard(new CardType(127, 65663, "Akzenta"));
        registerCard(new CardType(128, 65664, "Dresdner Plus"));
        registerCard(new CardType(129, 219, "Gift card (telecash)"));
        registerCard(new CardType(130, 65666, "Present"));
        registerCard(new CardType(131, 7, "EAPS card"));
        registerCard(new CardType(132, 13, "V-Pay card"));
        registerCard(new CardType(133, 241, "Intercard card"));
        registerCard(new CardType(134, 65670, "Cardtech card"));
        registerCard(new CardType(135, 218, "Concardis gift card"));
        registerCard(new CardType(136, 201, "Lunch card"));
        registerCard(new CardType(137, 65673, "Happy digits card"));
        registerCard(new CardType(138, 65674, "Lidl MAK (employee card)"));
        registerCard(new CardType(139, 65675, "Lidl KK (customer card)"));
        registerCard(new CardType(140, 65676, "Lidl GK (gift card)"));
        registerCard(new CardType(141, 149, "Gulf card"));
        registerCard(new CardType(142, 65678, "TC cash"));
        registerCard(new CardType(143, 233, "f+f card"));
        registerCard(new CardType(144, 65680, "IC-Gutscheinkarte"));
        registerCard(new CardType(145, 202, "Payback"));
        registerCard(new CardType(192, 188, "Loop"));
        registerCard(new CardType(193, 189, "Go Bananas"));
        registerCard(new CardType(194, 190, "Free and Easy"));
        registerCard(new CardType(195, 195, "HEM"));
        registerCard(new CardType(196, 191, "Call Ya"));
        registerCard(new CardType(197, 192, "VCS_DAFA"));
        registerCard(new CardType(198, 193, "Caravaning"));
        registerCard(new CardType(199, 1, "Douglas"));
        registerCard(new CardType(208, 65744, "Laser"));
        registerCard(new CardType(209, 65745, "Switch"));
        registerCard(new CardType(210, 65746, "Solo"));
        registerCard(new CardType(211, 11, "Visa-Electron"));
        registerCard(new CardType(212, 65748, "Delta"));
        registerCard(new CardType(241, 76, "Ikea"));
        registerCard(new CardType(242, 65778, "BREXCD"));
        registerCard(new CardType(243, 65779, "Hectronic parking ePurse"));
        registerCard(new CardType(256, 65792, "Swiss EC card"));
        registerCard(new CardType(257, 65793, "Cash card"));
        registerCard(new CardType(258, 65794, "Swiss post card"));
        registerCard(new CardType(259, 65795, "M-Card"));
        registerCard(new CardType(260, 65796, "Zueri card"));
        registerCard(new CardType(261, 65797, "Berner card"));
        registerCard(new CardType(262, 65798, "Basler card"));
        registerCard(new CardType(263, 65799, "Moevenpick card"));
        registerCard(new CardType(264, 57, "Power card"));
        registerCard(new CardType(265, 65801, "Cover card"));
        registerCard(new CardType(266, 49, "Jelmoli card"));
        registerCard(new CardType(267, 35, "MyOne card"));
        registerCard(new CardType(268, 67, "Wir card"));
        registerCard(new CardType(269, 65805, "AGROLA ENERGY card"));
        registerCard(new CardType(270, 45, "Data standard card"));
        registerCard(new CardType(512, 217, "Austrian maestro card"));
        // 65537 + 512 = 66049 = 65536 + 513, which follows the same rule as the entries above.
        registerCard(new CardType(513, 65537 + 512, "Quick card"));
    }
}
