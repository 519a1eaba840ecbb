/*
 * Maps a file or file name to a Swing icon chosen by its filename suffix, and falls back to one
 * generic icon. All icons are built once, during class initialization, from classpath resources:
 * the generic icon first, then a table whose rows pair one icon with the suffixes that share it.
 * Resource lookups go through a Class reference that the first initializer fills in, using a
 * helper that turns a missing class into an unchecked error. iconForFile reduces a File to its
 * bare name and passes it to iconForFileName. That method takes the text after the last period,
 * lowercases it and scans the table, returning the generic icon when nothing matches.
 */
package unnamed;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds only static state and static methods, so callers use it through the class name. Field
 * order matters here. resourceClass must be declared above the initializers that read it by simple
 * name, because Java rejects such forward references in static initializers. fileIcon must also
 * come before iconTable, since its initializer is the one that first finds resourceClass null and
 * fills it in.
 */
public class ndd {

    // class whose loader resolves the icon resources, looked up lazily
    static Class resourceClass;

    /**
     * Static fields start as null and resourceClass has no initializer of its own, so this
     * expression is the one that runs classForName and stores the result. Every row of iconTable
     * later finds the field non-null and reuses it. The leading slash makes getResource resolve
     * from the classpath root rather than from the unnamed package directory. This icon is the
     * fallback for null, empty, suffixless and unknown-suffix names and for directories. Being
     * public, callers can also compare against it or use it directly.
     */
    public static final Icon fileIcon = new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/image/fFile.gif" ));

    /**
     * Each row is an Object array. Element 0 is an ImageIcon, and the remaining elements are
     * lowercase suffix strings without the period. The lookup casts by position, so a row with any
     * other layout raises ClassCastException. One row can list many suffixes so they share an
     * image; for example "rar", "ace", "arj" and "r00" through "r29" all use the rar image.
     * Entries must be stored lowercase because only the input is lowercased. All these icons are
     * constructed during class initialization, so the first use of this class loads every image at
     * once.
     */
    private static final Object[][] iconTable = {
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/abr.gif" )), "abr"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/aca.gif" )), "aca", "acg", "acs"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/acf.gif" )), "acf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/aco.gif" )), "aco", "act"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/acv.gif" )), "acv", "atf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/acw.gif" )), "acw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ade.gif" )), "ade"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/adn.gif" )), "adn"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ado.gif" )), "ado", "ahs", "atn", "ava", "axt", "ffo"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/adp.gif" )), "adp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ahu.gif" )), "ahu", "asv", "cha"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/aif.gif" )), "aif", "aifc", "aiff", "avi", "asf", "asx", "au", "cda", "ivf", "mid", "midi", "mp3", "mpg", "m1v", "mp2", "mp2v", "mpa", "mpe", "mpeg", "mpv2", "rmi", "snd", "wav", "wax", "wm", "wma", "wmd", "wmp", "wms", "wmv", "wmx", "wmz", "wvx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/aim.gif" )), "aim"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ais.gif" )), "ais"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/alv.gif" )), "alv"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/amp.gif" )), "amp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ams.gif" )), "ams"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ani.gif" )), "ani", "asa", "awx", "cdx", "cur", "drv", "hta", "ico", "ivt", "jod", "otf", "p10", "p7m", "pkg", "pko", "psw", "spl", "swf", "sys", "tlb"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/api.gif" )), "api"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/apl.gif" )), "apl", "8ba", "8bc", "8be", "8bf", "8bi", "8bp", "8bs", "8bx", "8by", "8li"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/asp.gif" )), "asp", "ast"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/audiocd.gif" )), "audiocd"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/bat.gif" )), "bat"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/bkf.gif" )), "bkf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/blg.gif" )), "blg"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/blt.gif" )), "blt"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/bmp.gif" )), "bmp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/box.gif" )), "box"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/bsc.gif" )), "bsc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/c.gif" )), "c"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cab.gif" )), "cab"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cat.gif" )), "cat"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cdf.gif" )), "cdf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cdp.gif" )), "cdp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cer.gif" )), "cer", "crt", "der", "p7r", "p7b", "spc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/chm.gif" )), "chm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cht.gif" )), "cht"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cil.gif" )), "cil"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/clp.gif" )), "clp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cnf.gif" )), "cnf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cov.gif" )), "cov"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cpl.gif" )), "cpl"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/cpp.gif" )), "cpp", "cxx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/crl.gif" )), "crl"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/csf.gif" )), "csf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/csh.gif" )), "csh"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/csv.gif" )), "csv"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/db.gif" )), "db", "386", "chk", "ocx", "sdb", "vxd"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ddf.gif" )), "ddf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/desklink.gif" )), "desklink"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dib.gif" )), "dib"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dif.gif" )), "dif", "slk"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/divx.gif" )), "divx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dll.gif" )), "dll"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/doc.gif" )), "doc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dochtml.gif" )), "dochtml", "dothtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dot.gif" )), "dot"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dsm.gif" )), "dsm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dsn.gif" )), "dsn"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dsp.gif" )), "dsp", "dsw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dun.gif" )), "dun", "pbk", "rnk"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/dvd.gif" )), "dvd"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/eml.gif" )), "eml", "userprofile"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/exe.gif" )), "exe"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/fav.gif" )), "fav"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/fdf.gif" )), "fdf", "xfdf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/fon.gif" )), "fon"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/fphtml.gif" )), "fphtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/fpweb.gif" )), "fpweb"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/gif.gif" )), "gif", "emf", "png", "wmf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/gix.gif" )), "gix", "gfi", "gfx", "gim", "gna", "gnx", "gwx", "gwz"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/gra.gif" )), "gra"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/grd.gif" )), "grd"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/grp.gif" )), "grp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/h.gif" )), "h"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/hlp.gif" )), "hlp", "msrcincident"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/hpp.gif" )), "hpp", "hxx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/hpf.gif" )), "hpf", "pnq", "scm", "uin"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ht.gif" )), "ht"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/htm.gif" )), "htm", "html", "htw", "htx", "stm", "url"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/htt.gif" )), "htt"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/htx.gif" )), "htx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/icc.gif" )), "icc", "icm", "msc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/iii.gif" )), "iii", "323", "uls"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ini.gif" )), "ini", "css", "inf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ins.gif" )), "ins", "isp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/iqy.gif" )), "iqy"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/it.gif" )), "it"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/its.gif" )), "its"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/jar.gif" )), "jar", "jnlp", "sst", "p7s"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/java.gif" )), "java", "idl", "vep"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/job.gif" )), "job"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/jpg.gif" )), "jpg", "jfif", "jpe", "jpeg"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/js.gif" )), "js", "jse"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/livereg.gif" )), "livereg"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/lwv.gif" )), "lwv"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/m3u.gif" )), "m3u"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mad.gif" )), "mad"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/maf.gif" )), "maf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mag.gif" )), "mag"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mam.gif" )), "mam"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mapimail.gif" )), "mapimail"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/maq.gif" )), "maq"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mar.gif" )), "mar"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mas.gif" )), "mas"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mat.gif" )), "mat"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mav.gif" )), "mav"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/maw.gif" )), "maw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mcr.gif" )), "mcr", "que"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mda.gif" )), "mda"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mdb.gif" )), "mdb"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mdbhtml.gif" )), "mdbhtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mde.gif" )), "mde"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mdn.gif" )), "mdn"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mdp.gif" )), "mdp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mdt.gif" )), "mdt"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mdw.gif" )), "mdw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mdz.gif" )), "mdz"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mht.gif" )), "mht", "mhtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mmm.gif" )), "mmm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mov.gif" )), "mov", "qt"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/msg.gif" )), "msg", "oft"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/msi.gif" )), "msi", "msp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/msstyles.gif" )), "msstyles"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/mswmm.gif" )), "mswmm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/nfo.gif" )), "nfo"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/nsf.gif" )), "nsf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ntf.gif" )), "ntf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/nmw.gif" )), "nmw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/nws.gif" )), "nws"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/obj.gif" )), "obj", "idb", "ilk", "pch", "pdb", "res", "sbr"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/odl.gif" )), "odl"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/opx.gif" )), "opx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/oqy.gif" )), "oqy"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/oss.gif" )), "oss"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pdf.gif" )), "pdf", "pdx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pfm.gif" )), "pfm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pfx.gif" )), "pfx", "p12"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pma.gif" )), "pma", "pmc", "pml", "pmr", "pmw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pmg.gif" )), "pmg"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pot.gif" )), "pot"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pothtml.gif" )), "pothtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ppa.gif" )), "ppa"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pps.gif" )), "pps"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ppt.gif" )), "ppt"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ppthtml.gif" )), "ppthtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/prf.gif" )), "prf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/psd.gif" )), "psd", "eps", "pxr", "raw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/psf.gif" )), "psf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/psp.gif" )), "psp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pt.gif" )), "pt"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/pwz.gif" )), "pwz"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/qds.gif" )), "qds"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ra.gif" )), "ra", "ram", "rjs", "rm", "rmm", "rsml", "rv", "smi", "smil", "ssm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/rar.gif" )), "rar", "ace", "arj", "r00", "r01", "r02", "r03", "r04", "r05", "r06", "r07", "r08", "r09", "r10", "r11", "r12", "r13", "r14", "r15", "r16", "r17", "r18", "r19", "r20", "r21", "r22", "r23", "r24", "r25", "r26", "r27", "r28", "r29", "xxe"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/rat.gif" )), "rat"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/rct.gif" )), "rct", "rc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/rdp.gif" )), "rdp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/reg.gif" )), "reg"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/rmf.gif" )), "rmf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/rqy.gif" )), "rqy"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/rtf.gif" )), "rtf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/sct.gif" )), "sct", "wsc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/shb.gif" )), "shb", "shs"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/snp.gif" )), "snp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/sql.gif" )), "sql"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/stl.gif" )), "stl"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/svg.gif" )), "svg", "svgz"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/theme.gif" )), "theme"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/tif.gif" )), "tif", "dcx", "pcx", "tiff", "wif", "xif"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ttc.gif" )), "ttc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/ttf.gif" )), "ttf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/txt.gif" )), "txt", "dic", "exc", "log", "scp", "wtx"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/udl.gif" )), "udl"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/vbs.gif" )), "vbs", "vbe", "wsf"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/vcf.gif" )), "vcf", "p7c"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/wab.gif" )), "wab"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/wbk.gif" )), "wbk"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/webpnp.gif" )), "webpnp"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/wht.gif" )), "wht"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/wiz.gif" )), "wiz"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/wizhtml.gif" )), "wizhtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/wri.gif" )), "wri"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/wsh.gif" )), "wsh"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/x3d.gif" )), "x3d"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xbm.gif" )), "xbm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xla.gif" )), "xla"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlb.gif" )), "xlb"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlc.gif" )), "xlc"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xld.gif" )), "xld"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlk.gif" )), "xlk"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xll.gif" )), "xll"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlm.gif" )), "xlm"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xls.gif" )), "xls"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlshtml.gif" )), "xlshtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlt.gif" )), "xlt"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlthtml.gif" )), "xlthtml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlv.gif" )), "xlv"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xlw.gif" )), "xlw"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xm.gif" )), "xm", "s3m"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xml.gif" )), "xml"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/xsl.gif" )), "xsl"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/zap.gif" )), "zap"},
        {new ImageIcon((resourceClass == null ? (resourceClass = classForName("unnamed.ndd")) : resourceClass).getResource("/icon/zip.gif" )), "zip", "gz", "lha", "lzh", "tar", "tgz", "uu", "uue"}
    };

    /**
     * Returns the icon for a name by its suffix. It rejects unusable input early, then scans every
     * row of iconTable linearly. Matching ignores case only on the input side. Examples:
     * "Report.PDF" yields "PDF", lowercased to "pdf", which the pdf row lists. "backup.tar.gz"
     * uses only the text after the last period, "gz", which the zip row lists. "notes.xyz" matches
     * nothing and gives fileIcon. The argument is treated as plain text. For "dir.v1/readme" the
     * suffix is "v1/readme", which matches no row, so a bare name should be passed, as iconForFile
     * does.
     */
    public static final Icon iconForFileName(String fileName) {
        // Null is tested first so equals is never reached with a null reference. The empty string
        // is rejected here, although it would also end at fileIcon below, since it contains no
        // period.
        if (fileName == null || "".equals(fileName)) return fileIcon;
    
        // the last period delimits the suffix
        int dotIndex = fileName.lastIndexOf(".");
        // A name with no period, such as "Makefile", has no suffix and gets the generic icon. A
        // leading period gets no special treatment: ".profile" gives dotIndex 0 and suffix
        // "profile", which is then looked up like any other.
        if (dotIndex == -1) return fileIcon;
    
        // dotIndex + 1 is at most fileName.length(), so substring cannot go out of range. When the
        // period is the last character the result is empty; for example "draft." gives "", which
        // the next check turns into fileIcon.
        String suffix = fileName.substring(dotIndex + 1);
        // make sure the suffix is at least 1 char
        if ("".equals(suffix)) return fileIcon;
    
        // Stays null until some row matches, so the null test after the scan can tell a miss from
        // a hit.
        Icon icon = null;
        // Lowercasing once, outside the loops, lets "IMG.JpEg" match the stored "jpeg" in the jpg
        // row. Table entries are compared exactly as written, which is why they have to be
        // lowercase.
        String lowerSuffix = suffix.toLowerCase();
        // The outer loop visits every row even after a match, because the break below leaves only
        // the inner loop. As a result, a suffix listed in two rows takes the icon of the later
        // row. "htx" appears in the htm row and again in its own row further down, so it resolves
        // to the image from "/icon/htx.gif". Each call costs time in proportion to the total
        // number of suffix entries in the table.
        for (int row = 0; row < iconTable.length; row++) {
            // Starts at 1 because column 0 holds the icon. Starting at 0 would cast an ImageIcon
            // to String and throw ClassCastException.
            for (int column = 1; column < iconTable[row].length; column++) {
                // Uses whole-string equality, so a partial suffix never matches: "mp" does not
                // match "mp3" or "mp2". equals is called on lowerSuffix, which is non-null at this
                // point, so a null table entry would simply compare false.
                if (lowerSuffix.equals((String)iconTable[row][column])) {
                    // The cast depends on column 0 of every row holding an ImageIcon. Storing the
                    // result in the Icon variable is a plain widening.
                    icon = (ImageIcon)iconTable[row][0];
                    // Skips the rest of the current row only. Later rows are still scanned and can
                    // overwrite icon if they list the same suffix.
                    break;
                }
            }
        }
        // No row listed the suffix, for example "data.xyz", so the generic icon is returned
        // instead of null.
        if (icon == null)
            icon = fileIcon;
    
        // Returns one of the shared instances created at class initialization, so every name with
        // the same suffix gets the very same Icon object. Changing that object, for instance
        // through ImageIcon.setImage, would affect every place that shows it.
        return icon;
    }
    
    /**
     * Chooses an icon for a File using only its last name element, so periods in parent directory
     * names cannot affect the suffix. Apart from isDirectory, it never looks at the filesystem,
     * and the file's contents play no part in the choice.
     */
    public static final Icon iconForFile(File file) {
        // Directories get the same generic icon as unknown files rather than one based on their
        // name, so a folder named "photos.zip" does not get the zip icon. isDirectory returns
        // false for a path that does not exist, so a missing "a.txt" still gets the txt icon from
        // its name.
        if (file == null || file.isDirectory()) 
            return fileIcon;
        else 
            return iconForFileName(file.getName());
    }
	/**
	 * Called from the field initializers above, which cannot throw checked exceptions. It converts
	 * ClassNotFoundException into NoClassDefFoundError, an unchecked Error. The one-argument
	 * Class.forName uses the loader of the calling class. Here the name passed is this class's
	 * own, so the result is the same Class object as ndd.class, whose loader then serves every
	 * getResource call.
	 */
	static final Class classForName(String className) {
		try {	return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// The original message is kept, so the name of the class that could not be found stays
			// visible. This is an Error, so when it is thrown during static initialization it
			// propagates unchanged instead of being wrapped in ExceptionInInitializerError. The
			// class then fails to initialize, and later uses of it fail too.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
