/*
 * Defines keys and codes for contact data: string constants give each contact field a short key,
 * with t1 to t9 for identity and name fields and single lowercase letters for the rest, plus
 * full-word keys such as lastkey and synctime, while int constants give every detail kind, such as
 * a phone, email, IM or address type, its own code from 0x01 up to 0x74. The class holds only
 * constants, so it has no state and no call order.
 */
package com.ixletra.singlepim;

public class Contact {

    /**
     * Every string key in the class is distinct, so a new field needs a value that is not already
     * taken, such as "t1" or "a".
     */
    public static final String LUID = "t1";

    public static final String GUID = "t2";

    public static final String TYPE = "t3";

    public static final String USERID = "t4";

    public static final String FIRST_NAME = "t5";

    public static final String MIDDLE_NAME = "t6";

    public static final String LAST_NAME = "t7";
    
    public static final String DISPLAY_NAME = "t8";

    /**
     * The birthday ends the t-prefixed series at t9; the keys after it are single letters.
     */
    public static final String BIRTHDAY = "t9";

    public static final String V = "v";

    /**
     * Company, department and job title take b, c and d, next to the body key a further down.
     */
    public static final String COMPANY = "b";

    public static final String JOB_TITLE = "d";

    public static final String DEPARTMENT = "c";

    /**
     * Phone and fax keys fill i through n: home tel i, home fax j, mobile k, business tel l,
     * business fax m and other phone n.
     */
    public static final String BUSTEL = "l";

    public static final String BUSFAX = "m";

    public static final String HOMETEL = "i";

    public static final String HOMEFAX = "j";

    public static final String MOBILE = "k";

    public static final String OTHERPHONE = "n";

    /**
     * Address keys run p, q, r for home, work and other, though they are declared in reverse.
     */
    public static final String OTHERADDRESS = "r";

    public static final String WORKADDRESS = "q";

    public static final String HOMEADDRESS = "p";

    /**
     * Gender, anniversary, group and email take e, f, g and h, and web pages take o.
     */
    public static final String GENDER = "e";

    public static final String ANNIVERSARY = "f";

    public static final String WEBPAGES = "o";

    public static final String GROUP = "g";

    public static final String BODY = "a";

    public static final String EMAIL = "h";

    /**
     * Street, state, city, postal code and country use u, x, w, z and y.
     */
    public static final String STREET = "u";

    public static final String STATE = "x";

    public static final String CITY = "w";

    public static final String PoSTALCODE = "z";

    public static final String COUNTRY = "y";

	/**
	 * LASTKEY, SYNCTIME and TOTALCOUNT keep full words as values instead of a short key.
	 */
	public static final String LASTKEY = "lastkey";

	public static final String SYNCTIME = "synctime";

	public static final String TOTALCOUNT = "totalcount";
    
    /**
     * CONTACT likewise uses the whole word "contact".
     */
    public static final String CONTACT = "contact";

    /*************** contacts field short list ************************/
    public static final int Contact_Group = 0x74;
    /**
     * The int codes are all distinct and cover 0x01 to 0x72 without a gap, with the group code at
     * 0x74, so no constant takes 0x73; a new code must avoid every existing value.
     */
    public static final int Event_Type_Birthday = 0x72;
    /**
     * The nine name parts take 0x4A through 0x52 in one run, display name first.
     */
    public static final int Name_Display_name = 0x4A;
    public static final int Name_Given_name = 0x4B;
    public static final int Name_Family_name = 0x4C;
    public static final int Name_Prefix = 0x4D;
    public static final int Name_Middle_name = 0x4E;
    public static final int Name_Suffix = 0x4F;
    public static final int Name_Phonetic_given_name = 0x50;
    public static final int Name_Phonetic_middle_name = 0x51;
    public static final int Name_Phonetic_family_name = 0x52;
    /**
     * Email types are the lowest codes, 0x01 to 0x04.
     */
    public static final int Email_Type_Home = 0x01;
    public static final int Email_Type_Work = 0x02;
    public static final int Email_Type_Other = 0x03;
    public static final int Email_Type_Mobile = 0x04;
    /**
     * Postal codes come in three blocks of eight, home from 0x53, work from 0x5b and other from
     * 0x63, with the same order in each, so a work part is its home code plus 8: Home_City 0x57
     * gives Work_City 0x5f.
     */
    public static final int StructuredPostal_Type_Home_Formatted_address = 0x53;
    public static final int StructuredPostal_Type_Home_Street = 0x54;
    public static final int StructuredPostal_Type_Home_Pobox = 0x55;
    public static final int StructuredPostal_Type_Home_Neighborhood = 0x56;
    public static final int StructuredPostal_Type_Home_City = 0x57;
    public static final int StructuredPostal_Type_Home_Region = 0x58;
    public static final int StructuredPostal_Type_Home_Postcode = 0x59;
    public static final int StructuredPostal_Type_Home_Country = 0x5A;
    public static final int StructuredPostal_Type_Work_Formatted_address = 0x5b;
    public static final int StructuredPostal_Type_Work_Street = 0x5c;
    public static final int StructuredPostal_Type_Work_Pobox = 0x5d;
    public static final int StructuredPostal_Type_Work_Neighborhood = 0x5e;
    public static final int StructuredPostal_Type_Work_City = 0x5f;
    public static final int StructuredPostal_Type_Work_Region = 0x60;
    public static final int StructuredPostal_Type_Work_Postcode = 0x61;
    public static final int StructuredPostal_Type_Work_Country = 0x62;
    public static final int StructuredPostal_Type_Other_Formatted_address = 0x63;
    public static final int StructuredPostal_Type_Other_Street = 0x64;
    public static final int StructuredPostal_Type_Other_Pobox = 0x65;
    public static final int StructuredPostal_Type_Other_Neighborhood = 0x66;
    public static final int StructuredPostal_Type_Other_City = 0x67;
    public static final int StructuredPostal_Type_Other_Region = 0x68;
    public static final int StructuredPostal_Type_Other_Postcode = 0x69;
    public static final int StructuredPostal_Type_Other_Country = 0x6a;
    /**
     * Website types run 0x6b to 0x71, right after the last postal code 0x6a.
     */
    public static final int Website_Type_Homepage = 0x6b;
    public static final int Website_Type_Blog = 0x6c;
    public static final int Website_Type_Profile = 0x6d;
    public static final int Website_Type_Home = 0x6e;
    public static final int Website_Type_Work = 0x6f;
    public static final int Website_Type_Ftp = 0x70;
    public static final int Website_Type_Other = 0x71;
    /**
     * IM codes form three blocks of nine for home, work and other, each listing the services in
     * the same order, so a service's code moves by 9 per block: Qq is 0x09, 0x12 and 0x1b.
     */
    public static final int Im_Type_Home_Aim = 0x05;
    public static final int Im_Type_Home_Msn = 0x06;
    public static final int Im_Type_Home_Yahoo = 0x07;
    public static final int Im_Type_Home_Skype = 0x08;
    public static final int Im_Type_Home_Qq = 0x09;
    public static final int Im_Type_Home_Google_talk = 0x0a;
    public static final int Im_Type_Home_Icq = 0x0b;
    public static final int Im_Type_Home_Jabber = 0x0c;
    public static final int Im_Type_Home_Netmeeting = 0x0d;
    public static final int Im_Type_Work_Aim = 0x0e;
    public static final int Im_Type_Work_Msn = 0x0f;
    public static final int Im_Type_Work_Yahoo = 0x10;
    public static final int Im_Type_Work_Skype = 0x11;
    public static final int Im_Type_Work_Qq = 0x12;
    public static final int Im_Type_Work_Google_talk = 0x13;
    public static final int Im_Type_Work_Icq = 0x14;
    public static final int Im_Type_Work_Jabber = 0x15;
    public static final int Im_Type_Work_Netmeeting = 0x16;
    public static final int Im_Type_Other_Aim = 0x17;
    public static final int Im_Type_Other_Msn = 0x18;
    public static final int Im_Type_Other_Yahoo = 0x19;
    public static final int Im_Type_Other_Skype = 0x1a;
    public static final int Im_Type_Other_Qq = 0x1b;
    public static final int Im_Type_Other_Google_talk = 0x1c;
    public static final int Im_Type_Other_Icq = 0x1d;
    public static final int Im_Type_Other_Jabber = 0x1e;
    public static final int Im_Type_Other_Netmeeting = 0x1f;
    /**
     * Nickname types take 0x20 to 0x24, directly after the last IM code 0x1f, and the note takes
     * 0x25.
     */
    public static final int NickName_Type_Default = 0x20;
    public static final int NickName_Type_Other_name = 0x21;
    public static final int NickName_Type_Mainden_name = 0x22;
    public static final int NickName_Type_Short_name = 0x23;
    public static final int NickName_Type_Initials = 0x24;
    public static final int Note_Type = 0x25;
    /**
     * Organization codes form two blocks of eight, work from 0x26 and other from 0x2e, so
     * Other_Title 0x2f is Work_Title 0x27 plus 8.
     */
    public static final int Organization_Type_Work_Company = 0x26;
    public static final int Organization_Type_Work_Title = 0x27;
    public static final int Organization_Type_Work_Department = 0x28;
    public static final int Organization_Type_Work_Job_description = 0x29;
    public static final int Organization_Type_Work_Symbol = 0x2a;
    public static final int Organization_Type_Work_Phonetic_name = 0x2b;
    public static final int Organization_Type_Work_Office_location = 0x2c;
    public static final int Organization_Type_Work_Phonetic_name_style = 0x2d;
    public static final int Organization_Type_Other_Company = 0x2e;
    public static final int Organization_Type_Other_Title = 0x2f;
    public static final int Organization_Type_Other_Department = 0x30;
    public static final int Organization_Type_Other_Job_description = 0x31;
    public static final int Organization_Type_Other_Symbol = 0x32;
    public static final int Organization_Type_Other_Phonetic_name = 0x33;
    public static final int Organization_Type_Other_Office_location = 0x34;
    public static final int Organization_Type_Other_Phonetic_name_style = 0x35;
    /**
     * Phone types are one run of twenty codes, 0x36 to 0x49, not split into home, work and other
     * blocks.
     */
    public static final int Phone_Type_Home = 0x36;
    public static final int Phone_Type_Mobile = 0x37;
    public static final int Phone_Type_Work = 0x38;
    public static final int Phone_Type_Fax_work = 0x39;
    public static final int Phone_Type_Fax_home = 0x3a;
    public static final int Phone_Type_Pager = 0x3b;
    public static final int Phone_Type_Other = 0x3c;
    public static final int Phone_Type_Callback = 0x3d;
    public static final int Phone_Type_Car = 0x3e;
    public static final int Phone_Type_Company_main = 0x3f;
    public static final int Phone_Type_Isdn = 0x40;
    public static final int Phone_Type_Main = 0x41;
    public static final int Phone_Type_Other_fax = 0x42;
    public static final int Phone_Type_Radio = 0x43;
    public static final int Phone_Type_Telex = 0x44;
    public static final int Phone_Type_Tty_tdd = 0x45;
    public static final int Phone_Type_Work_mobile = 0x46;
    public static final int Phone_Type_Work_pager = 0x47;
    public static final int Phone_Type_Assistant = 0x48;
    public static final int Phone_Type_Mms = 0x49;

}
