package de.solvevan.kioskComponents.ePayment;

/**
 * Singleton registry of the known payment card types and their display names.
 */
public final class PaymentCardRegistry extends CardNames {

    /**
     * The field stays null until the first call to getInstance, so the card table is built lazily
     * on first use.
     */
    private static PaymentCardRegistry instance = null;
    /**
     * The method is synchronized, so concurrent first calls build the table only once. A thread
     * that arrives while construction is running waits until every entry has been registered.
     * Every later call returns the same object, but it still takes the class lock.
     */
    public static synchronized PaymentCardRegistry getInstance() {
        if (instance == null) {
            instance = new PaymentCardRegistry();
        }
        return instance;
    }

    /**
     * The constructor is private and the class is final, so getInstance is the only way to obtain
     * a registry. All callers therefore see one shared set of entries.
     */
    private PaymentCardRegistry() {
        // This assignment makes the field refer to this object while the entries below are still
        // being registered. getInstance then assigns the same reference again once the constructor
        // returns.
        instance = this;
        // Both numeric arguments are equal in every entry in this constructor. Entries are listed
        // in ascending order of that number, from 1 to 254, and a new entry should go in its
        // numeric place so that gaps and duplicates stay visible.
        registerCard(new CardEntry( 1,  1, "DouglasCard"                             ));
        registerCard(new CardEntry( 2,  2, "ec-card"                                 ));
        registerCard(new CardEntry( 3,  3, "Miles&More"                              ));
        // Number 4 is not registered, so the list jumps from 3 to 5.
        registerCard(new CardEntry( 5,  5, "girocard"                                ));
        registerCard(new CardEntry( 6,  6, "Mastercard"                              ));
        registerCard(new CardEntry( 7,  7, "EAPS"                                    ));
        registerCard(new CardEntry( 8,  8, "American Express"                        ));
        registerCard(new CardEntry( 9,  9, "Lastschrift"                             ));
        registerCard(new CardEntry(10, 10, "Visa"                                    ));
        registerCard(new CardEntry(11, 11, "VISA electron"                           ));
        registerCard(new CardEntry(12, 12, "Diners"                                  ));
        registerCard(new CardEntry(13, 13, "V PAY"                                   ));
        registerCard(new CardEntry(14, 14, "JCB"                                     ));
        registerCard(new CardEntry(15, 15, "REKA Card"                               ));
        registerCard(new CardEntry(16, 16, "Esso fleet-card"                         ));
        registerCard(new CardEntry(17, 17, "Happiness Cards"                         ));
        registerCard(new CardEntry(18, 18, "DKV/SVG"                                 ));
        registerCard(new CardEntry(19, 19, "Transact Geschenkkarte"                  ));
        registerCard(new CardEntry(20, 20, "Shell fleet-card"                        ));
        registerCard(new CardEntry(21, 21, "Payeasy"                                 ));
        registerCard(new CardEntry(22, 22, "DEA"                                     ));
        registerCard(new CardEntry(23, 23, "boncard POINTS"                          ));
        registerCard(new CardEntry(24, 24, "Leaseplan"                               ));
        registerCard(new CardEntry(25, 25, "boncard PAY"                             ));
        registerCard(new CardEntry(26, 26, "OK"                                      ));
        registerCard(new CardEntry(27, 27, "Klarmobil"                               ));
        registerCard(new CardEntry(28, 28, "UTA"                                     ));
        registerCard(new CardEntry(29, 29, "Mobile World"                            ));
        registerCard(new CardEntry(30, 30, "Geldkarte"                               ));
        registerCard(new CardEntry(31, 31, "Ukash"                                   ));
        registerCard(new CardEntry(32, 32, "Hessol"                                  ));
        registerCard(new CardEntry(33, 33, "Wallie"                                  ));
        registerCard(new CardEntry(34, 34, "Lomo"                                    ));
        registerCard(new CardEntry(35, 35, "MyOne"                                   ));
        registerCard(new CardEntry(36, 36, "Woehrl"                                  ));
        registerCard(new CardEntry(37, 37, "Gutscheinkarte DOUGLAS Gruppe"           ));
        registerCard(new CardEntry(38, 38, "Breuninger"                              ));
        registerCard(new CardEntry(39, 39, "ABO Card"                                ));
        registerCard(new CardEntry(40, 40, "BSW"                                     ));
        registerCard(new CardEntry(41, 41, "BonusCard"                               ));
        registerCard(new CardEntry(42, 42, "Comfort Card"                            ));
        registerCard(new CardEntry(43, 43, "CCC Commit Card"                         ));
        registerCard(new CardEntry(44, 44, "YESSS"                                   ));
        registerCard(new CardEntry(45, 45, "DataStandards"                           ));
        registerCard(new CardEntry(46, 46, "Maestro"                                 ));
        registerCard(new CardEntry(47, 47, "GiftCard"                                ));
        registerCard(new CardEntry(48, 48, "Easycard"                                ));
        registerCard(new CardEntry(49, 49, "Jelmoli Card"                            ));
        registerCard(new CardEntry(50, 50, "CitiShopping"                            ));
        registerCard(new CardEntry(51, 51, "J-Geschenkkarte"                         ));
        registerCard(new CardEntry(52, 52, "EuroReal"                                ));
        registerCard(new CardEntry(53, 53, "Jubin"                                   ));
        registerCard(new CardEntry(54, 54, "Hertie"                                  ));
        registerCard(new CardEntry(55, 55, "ManorCard"                               ));
        registerCard(new CardEntry(56, 56, "Goertz"                                  ));
        registerCard(new CardEntry(57, 57, "Power Card"                              ));
        registerCard(new CardEntry(58, 58, "Lafayette"                               ));
        registerCard(new CardEntry(59, 59, "Supercard plus"                          ));
        registerCard(new CardEntry(60, 60, "Heinemann"                               ));
        registerCard(new CardEntry(61, 61, "SwissBonus Card"                         ));
        registerCard(new CardEntry(62, 62, "Harley Davidson"                         ));
        registerCard(new CardEntry(63, 63, "SwissCadeau"                             ));
        registerCard(new CardEntry(64, 64, "Shopping Plus"                           ));
        registerCard(new CardEntry(65, 65, "Tetora"                                  ));
        registerCard(new CardEntry(66, 66, "Family Dent Card"                        ));
        registerCard(new CardEntry(67, 67, "WIRcard"                                 ));
        registerCard(new CardEntry(68, 68, "Karstadt Card"                           ));
        registerCard(new CardEntry(69, 69, "Postcard"                                ));
        registerCard(new CardEntry(70, 70, "Hagebau Partner Card"                    ));
        registerCard(new CardEntry(71,  71, "lebara"));
        registerCard(new CardEntry(72,  72, "Lyca"));
        registerCard(new CardEntry(73,  73, "GT Mobile"));
        registerCard(new CardEntry(74,  74, "HP"));
        // From here up to 94 the numbers go up in steps of two. The odd values 75 through 93 have
        // no entry in this registry.
        registerCard(new CardEntry(76,  76, "IKEA Family Plus"));
        registerCard(new CardEntry(78,  78, "Koch Card Plus"));
        registerCard(new CardEntry(80,  80, "XTRA Card"));
        registerCard(new CardEntry(82,  82, "Optimus"));
        registerCard(new CardEntry(84,  84, "VW Club"));
        registerCard(new CardEntry(86,  86, "Scandlines"));
        registerCard(new CardEntry(88,  88, "Cast Customer-Card"));
        // Numbers 88 and 90 share the display name "Cast Customer-Card". A name on its own
        // therefore does not identify a single entry, and only the number tells the two apart.
        registerCard(new CardEntry(90,  90, "Cast Customer-Card"));
        registerCard(new CardEntry(92,  92, "ECMcard"));
        registerCard(new CardEntry(94,  94, "Solitair Card"));
        // No entries exist for 95 through 126, so 127 follows 94 directly. Later gaps include
        // 128–136, 139–141, 143, 145, 147, 151, 153, 159, 161, 163, 165 and 167–175.
        registerCard(new CardEntry(127, 127, "AirPlus"                                ));
        registerCard(new CardEntry(137, 137, "Hornbach Profi"                         ));
        registerCard(new CardEntry(138, 138, "Hornbach Projektwelt"                   ));
        registerCard(new CardEntry(142, 142, "Weat fleet-card"                        ));
        registerCard(new CardEntry(144, 144, "GDB fleet-card"                         ));
        registerCard(new CardEntry(146, 146, "DKV blue fleet-card"                    ));
        registerCard(new CardEntry(148, 148, "Conoco/Jet fleet-card"                  ));
        registerCard(new CardEntry(149, 149, "Gulf card"                              ));
        registerCard(new CardEntry(150, 150, "Eurotrafic fleet-card"                  ));
        registerCard(new CardEntry(152, 152, "Westfalen fleet-card"                   ));
        registerCard(new CardEntry(154, 154, "Elf fleet-card"                         ));
        registerCard(new CardEntry(155, 155, "Präsentcard"                            ));
        registerCard(new CardEntry(156, 156, "Agip fleet-card"                        ));
        registerCard(new CardEntry(157, 157, "Hornbach Gutscheinkarte"                ));
        registerCard(new CardEntry(158, 158, "Total fleet-card"                       ));
        registerCard(new CardEntry(160, 160, "AVIA"                                   ));
        registerCard(new CardEntry(162, 162, "BFT fleet-card"                         ));
        registerCard(new CardEntry(164, 164, "Routex fleet-card"                      ));
        registerCard(new CardEntry(166, 166, "PAN-Diesel fleet-card"                  ));
        registerCard(new CardEntry(176, 176, "BayWa"                                  ));
        registerCard(new CardEntry(177, 177, "GAZ-card/Roadrunner-Card"               ));
        registerCard(new CardEntry(178, 178, "Go-Card"                                ));
        registerCard(new CardEntry(179, 179, "XNet-Card"                              ));
        registerCard(new CardEntry(180, 180, "PaysafeCard Blue"                       ));
        registerCard(new CardEntry(181, 181, "PaysafeCard Red"                        ));
        registerCard(new CardEntry(182, 182, "Tele 2"                                 ));
        registerCard(new CardEntry(183, 183, "Sunrise"                                ));
        registerCard(new CardEntry(184, 184, "Sorena ZED"                             ));
        registerCard(new CardEntry(185, 185, "Quam now-card"                          ));
        registerCard(new CardEntry(186, 186, "Mox Universal"                          ));
        registerCard(new CardEntry(187, 187, "Mox Calling Card"                       ));
        registerCard(new CardEntry(188, 188, "Loop Card"                              ));
        registerCard(new CardEntry(189, 189, "Go Bananas"                             ));
        registerCard(new CardEntry(190, 190, "Free & Easy card"                       ));
        registerCard(new CardEntry(191, 191, "Callya-Card"                            ));
        registerCard(new CardEntry(192, 192, "VCS-DAFA"                               ));
        registerCard(new CardEntry(193, 193, "Caravaning-Card"                        ));
        registerCard(new CardEntry(194, 194, "AirPlus Cargo"                          ));
        registerCard(new CardEntry(195, 195, "HEM-card"                               ));
        registerCard(new CardEntry(196, 196, "Dankort"                                ));
        registerCard(new CardEntry(197, 197, "VISA/Dankort"                           ));
        registerCard(new CardEntry(198, 198, "CUP-card"                               ));
        registerCard(new CardEntry(199, 199, "Mango-card"                             ));
        registerCard(new CardEntry(200, 200, "Payback payment-card"                   ));
        registerCard(new CardEntry(201, 201, "Lunch Card"                             ));
        registerCard(new CardEntry(202, 202, "Payback"                                ));
        registerCard(new CardEntry(203, 203, "Micromoney"                             ));
        registerCard(new CardEntry(204, 204, "T-Card"                                 ));
        registerCard(new CardEntry(205, 205, "Blau"                                   ));
        registerCard(new CardEntry(206, 206, "BILDMobil"                              ));
        registerCard(new CardEntry(207, 207, "Congstar"                               ));
        registerCard(new CardEntry(208, 208, "C3 Bestminutes"                         ));
        registerCard(new CardEntry(209, 209, "C3 Bestcard"                            ));
        registerCard(new CardEntry(210, 210, "C3 Callingcard"                         ));
        registerCard(new CardEntry(211, 211, "EDEKAMOBIL"                             ));
        registerCard(new CardEntry(212, 212, "XTRA-PIN"                               ));
        registerCard(new CardEntry(213, 213, "Klimacard"                              ));
        registerCard(new CardEntry(214, 214, "ICP-International-Fleet-Card"           ));
        registerCard(new CardEntry(215, 215, "ICP-Gutscheinkarte"                     ));
        registerCard(new CardEntry(216, 216, "ICP-Bonuskarte"                         ));
        registerCard(new CardEntry(217, 217, "Austria Card"                           ));
        registerCard(new CardEntry(218, 218, "ConCardis Geschenkkarte"                ));
        registerCard(new CardEntry(219, 219, "TeleCash Gutscheinkarte"                ));
        registerCard(new CardEntry(220, 220, "Shell private label credit card"        ));
        registerCard(new CardEntry(221, 221, "ADAC"                                   ));
        registerCard(new CardEntry(222, 222, "Shell Clubsmart"                        ));
        registerCard(new CardEntry(223, 223, "Shell Pre-Paid-Card"                    ));
        registerCard(new CardEntry(224, 224, "Shell Master-Card"                      ));
        registerCard(new CardEntry(225, 225, "bauMax Zahlkarte"                       ));
        registerCard(new CardEntry(226, 226, "Fiat-Lancia-Alfa Servicecard"           ));
        registerCard(new CardEntry(227, 227, "Nissan-Karte"                           ));
        registerCard(new CardEntry(228, 228, "ÖBB Vorteilskarte"                      ));
        registerCard(new CardEntry(229, 229, "Österreich Ticket"                      ));
        registerCard(new CardEntry(230, 230, "Shopin-Karte"                           ));
        registerCard(new CardEntry(231, 231, "Tlapa-Karte"                            ));
        registerCard(new CardEntry(232, 232, "Discover Card"                          ));
        registerCard(new CardEntry(233, 233, "f+f-Karte"                              ));
        registerCard(new CardEntry(234, 234, "Syrcon"                                 ));
        registerCard(new CardEntry(235, 235, "Citybike Card"                          ));
        // Numbers 236 and 237 are registered with an empty display name. Keep both entries so that
        // the set of registered numbers stays the same even though they carry no text.
        registerCard(new CardEntry(236, 236, ""                                       ));
        registerCard(new CardEntry(237, 237, ""                                       ));
        registerCard(new CardEntry(238, 238, "IKEA FAMILY Bezahlkarte"                ));
        registerCard(new CardEntry(239, 239, "Ikano Shopping Card"                    ));
        registerCard(new CardEntry(240, 240, "Intercard Gutscheinkarte"               ));
        registerCard(new CardEntry(241, 241, "Intercard Kundenkarte"                  ));
        registerCard(new CardEntry(242, 242, "M&M-Gutscheinkarte"                     ));
        registerCard(new CardEntry(243, 243, "Montrada card"                          ));
        registerCard(new CardEntry(244, 244, "CP Customer Card"                       ));
        registerCard(new CardEntry(245, 245, "AmexMembershipReward"                   ));
        registerCard(new CardEntry(246, 246, "FONIC"                                  ));
        registerCard(new CardEntry(247, 247, "OTELO"                                  ));
        registerCard(new CardEntry(248, 248, "SIMYO"                                  ));
        registerCard(new CardEntry(249, 249, "Schlecker Smobil"                       ));
        registerCard(new CardEntry(250, 250, "Schlecker Zusatzprodukte"               ));
        registerCard(new CardEntry(251, 251, "CHRIST Gutscheinkarte"                  ));
        registerCard(new CardEntry(252, 252, "IQ-Card"                                ));
        registerCard(new CardEntry(253, 253, "AVS Gutscheinkarte"                     ));
        registerCard(new CardEntry(254, 254, "Novofleet Card"                         ));
    }
}
