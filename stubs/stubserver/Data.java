/*
 * Builds a fixed catalogue and account set in the constructor: genres, countries and themes keyed
 * from 1; fourteen cast entries, ten actors and then four directors; 42 titles, the first 24 films
 * and the remaining 18 series; five collections and five news items; four users; twenty comments;
 * and two ticket threads. Each derived field comes from arithmetic on the title index. The Random
 * is seeded, so activation and reset codes repeat from one start to the next when requests come in
 * the same order. Requests later change these lists through user, comment and ticket, and the last
 * two share nextId.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The stand-in's in-memory data, made at start-up; requests change it. */
final class Data {

    static final class Movie {
        int id, year, seasons, collection, updated, views;
        String fa, en, desc, dub, serieState;
        boolean movie;
        double imdb;
        int[] genres, countries, casts, mazamin;
    }

    static final class Cast {
        int id;
        String name, type, role, bio;
    }

    static final class User {
        String name, pass, fullName, mobile = "", email = "", code = "", resetCode = "", token = "";
        String tosal = "0", lang = "", unGenres = "", unCountries = "", sal = "1403";
        int id;
        boolean active, paid;
        final List<Integer> favs = new ArrayList<>(), views = new ArrayList<>();
    }

    static final class Comment {
        int id, movie;
        String user, name, text, admin = "", date;
        boolean spoiler;
    }

    static final class Ticket {
        int id, parent;
        String user, title, text, date;
        boolean open = true;
    }

    static final class Item {
        int id;
        String title, text;
        List<Integer> movies = new ArrayList<>();
    }

    final Map<Integer, String> genres = new LinkedHashMap<>(), countries = new LinkedHashMap<>(),
            mazamin = new LinkedHashMap<>();
    final List<Movie> movies = new ArrayList<>();
    final List<Cast> casts = new ArrayList<>();
    final List<Item> collections = new ArrayList<>(), news = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Ticket> tickets = new ArrayList<>();
    final Random random = new Random(7);
    int nextId = 1000;

    private static final String[] TITLES = {
            "سایه‌های شهر", "City Shadows", "آخرین پرواز", "The Last Flight", "راز دریا", "Secret of the Sea",
            "جاده طلایی", "Golden Road", "شب بی‌پایان", "Endless Night", "ستاره دور", "Distant Star",
            "خانه کنار رود", "House by the River", "مرز یخی", "Frozen Border", "ماموریت نیمه‌شب", "Midnight Mission",
            "باغ آینه‌ها", "Garden of Mirrors", "صدای باران", "Sound of Rain", "قلعه سنگی", "Stone Castle",
            "رویای آهنی", "Iron Dream", "شکارچی ابر", "Cloud Hunter", "کوچه آخر", "The Last Alley",
            "ساعت صفر", "Zero Hour", "پل شکسته", "Broken Bridge", "نقشه گمشده", "The Lost Map",
            "دریاچه آرام", "Calm Lake", "فرمانده جوان", "Young Commander", "ربات کوچک", "Little Robot",
            "نامه‌های قدیمی", "Old Letters", "گرگ تنها", "Lone Wolf", "آسمان سرخ", "Red Sky",
            // series from here on
            "خاندان کوهستان", "Mountain Dynasty", "پرونده‌های مخفی", "Secret Files", "شهر بی‌خواب", "Sleepless City",
            "مسافران زمان", "Time Travelers", "بیمارستان مرکزی", "Central Hospital", "جزیره متروک", "Deserted Island",
            "کارآگاه پیر", "The Old Detective", "آشپزخانه شلوغ", "Busy Kitchen", "قهرمانان محله", "Neighborhood Heroes",
            "سرزمین افسانه‌ها", "Land of Legends", "ایستگاه فضایی", "Space Station", "دبیرستان نو", "New High School"};
    static final int MOVIES = 24;

    Data() {
        String[] g = {"اکشن", "درام", "کمدی", "علمی تخیلی", "جنایی", "انیمیشن", "ترسناک", "عاشقانه"};
        for (int i = 0; i < g.length; i++) genres.put(i + 1, g[i]);
        genres.put(851, "ویژه");
        genres.put(881, "نوستالژی");
        String[] c = {"ایران", "آمریکا", "انگلستان", "فرانسه", "کره جنوبی", "ژاپن", "ترکیه"};
        for (int i = 0; i < c.length; i++) countries.put(i + 1, c[i]);
        String[] z = {"سفر در زمان", "انتقام", "دوستی", "بقا", "هوش مصنوعی", "خانواده"};
        for (int i = 0; i < z.length; i++) mazamin.put(i + 1, z[i]);

        String[] actors = {"آرش رحیمی", "نگار صادقی", "کیان مرادی", "سارا کریمی", "بهرام نوری", "مینا فرهادی",
                "رضا امینی", "لیلا شریفی", "امید حسینی", "پریا یزدانی"};
        String[] directors = {"جمشید کاظمی", "فرشته ملکی", "داوود سلطانی", "هانیه جلالی"};
        for (int i = 0; i < actors.length + directors.length; i++) {
            Cast a = new Cast();
            a.id = i + 1;
            boolean actor = i < actors.length;
            a.name = actor ? actors[i] : directors[i - actors.length];
            a.type = actor ? "cast" : "director";
            a.role = actor ? "بازیگر" : "کارگردان";
            a.bio = a.name + " متولد سال " + (1350 + i * 3) + " در تهران است. او فعالیت هنری خود را با تئاتر آغاز کرد"
                    + " و تاکنون در آثار سینمایی و تلویزیونی بسیاری حضور داشته است.";
            casts.add(a);
        }

        String[] states = {"SerieEnd", "SerieInPlay", "SerieKansel"}, dubs = {"dub", "sub", "nosub"};
        for (int i = 1; i <= TITLES.length / 2; i++) {
            Movie m = new Movie();
            m.id = i;
            m.fa = TITLES[2 * i - 2];
            m.en = TITLES[2 * i - 1];
            m.movie = i <= MOVIES;
            m.year = i % 4 == 0 ? 1990 + i / 2 : 2024 - i % 6;
            int g1 = 1 + i % 8, g2 = 1 + (i * 3 + 1) % 8;
            List<Integer> gl = new ArrayList<>(List.of(g1));
            if (g2 != g1) gl.add(g2);
            if (m.year < 2000) gl.add(881);
            if (i % 5 == 0) gl.add(851);
            m.genres = gl.stream().mapToInt(Integer::intValue).toArray();
            m.countries = i % 3 == 0 ? new int[]{1 + i % 7, 1 + (i + 2) % 7} : new int[]{1 + i % 7};
            m.imdb = 5.0 + (i * 37 % 45) / 10.0;
            m.dub = dubs[i % 3];
            m.serieState = m.movie ? "" : states[i % 3];
            m.seasons = m.movie ? 0 : 1 + i % 3;
            m.casts = new int[]{1 + i % 10, 1 + (i + 3) % 10, 1 + (i + 7) % 10, 11 + i % 4};
            m.mazamin = new int[]{1 + i % 6, 1 + (i + 2) % 6};
            m.collection = i % 7 >= 1 && i % 7 <= 5 ? i % 7 : 0;
            m.updated = (i * 11) % 37;
            m.views = (i * 53) % 97;
            m.desc = "داستان «" + m.fa + "» (" + m.en + ") ماجرایی " + genres.get(g1) + " است درباره "
                    + mazamin.get(m.mazamin[0]) + " و " + mazamin.get(m.mazamin[1]) + ".<br>ساخت " + m.year
                    + "، کشور " + countries.get(m.countries[0]) + ".";
            movies.add(m);
        }

        String[] ct = {"سه‌گانه سایه‌ها", "بهترین‌های ماجرایی", "قصه‌های خانوادگی", "دنیای علمی تخیلی", "کلاسیک‌های ماندگار"};
        for (int i = 0; i < ct.length; i++) {
            Item col = new Item();
            col.id = i + 1;
            col.title = ct[i];
            for (Movie m : movies) if (m.collection == col.id) col.movies.add(m.id);
            collections.add(col);
        }

        String[] nt = {"راهنمای اتصال بدون فیلترشکن", "فصل جدید سریال‌ها", "به‌روزرسانی برنامه", "تخفیف اشتراک سالانه", "زیرنویس‌های تازه"};
        for (int i = 0; i < nt.length; i++) {
            Item n = new Item();
            n.id = i + 1;
            n.title = nt[i];
            n.text = "<p>" + nt[i] + ": توضیحات کامل این خبر در این بخش آمده است. برای تماشای روان‌تر فیلترشکن خود را خاموش کنید.</p>";
            news.add(n);
        }

        user("test", "1234", "کاربر آزمایشی", true);
        user("09120000000", "1234", "کاربر موبایل", true);
        user("09130000000", "1234", "کاربر غیرفعال", false).code = "12345";
        User other = user("09350000000", "1234", "مریم", true);

        String[] texts = {"فیلم بسیار خوبی بود، پیشنهاد می‌کنم.", "پایان داستان را دوست نداشتم.", "بازی‌ها عالی بود.",
                "کیفیت تصویر خوب بود، ممنون.", "قسمت آخر غافلگیرکننده بود!"};
        for (int i = 0; i < 20; i++) {
            User u = i % 3 == 0 ? users.get("test") : other;
            Comment cm = comment(1 + (i * 5) % 12, u, texts[i % texts.length]);
            cm.date = "2024-0" + (1 + i % 9) + "-1" + i % 10 + " 12:00";
            cm.spoiler = i % 4 == 1;
            if (i % 3 == 1) cm.admin = "با تشکر از نظر شما.";
        }

        Ticket t = ticket(0, "test", "مشکل پخش", "فیلم‌ها در گوشی من پخش نمی‌شوند.");
        ticket(t.id, "Admin", "", "لطفا برنامه را به آخرین نسخه به‌روز کنید.");
        ticket(t.id, "test", "", "ممنون، درست شد.");
        ticket(t.id, "Admin", "", "خواهش می‌کنیم.");
        Ticket closed = ticket(0, "test", "درخواست فیلم", "لطفا فیلم «آسمان سرخ» را با دوبله اضافه کنید.");
        ticket(closed.id, "Admin", "", "فیلم اضافه شد.");
        closed.open = false;
    }

    User user(String name, String pass, String fullName, boolean active) {
        User u = new User();
        u.name = name;
        u.pass = pass;
        u.fullName = fullName;
        u.active = active;
        u.id = users.size() + 1;
        if (name.length() == 11) u.mobile = name;
        users.put(name, u);
        return u;
    }

    Comment comment(int movie, User u, String text) {
        Comment c = new Comment();
        c.id = ++nextId;
        c.movie = movie;
        c.user = u.name;
        c.name = u.fullName;
        c.text = text;
        c.date = now();
        comments.add(0, c);
        return c;
    }

    Ticket ticket(int parent, String user, String title, String text) {
        Ticket t = new Ticket();
        t.id = ++nextId;
        t.parent = parent;
        t.user = user;
        t.title = title;
        t.text = text;
        t.date = now();
        tickets.add(t);
        return t;
    }

    /** The user whose user_name and token both match, or null. */
    User auth(Map<String, String> p) {
        User u = users.get(p.getOrDefault("user_name", ""));
        String token = p.getOrDefault("token", "");
        return u != null && u.active && !token.isEmpty() && token.equals(u.token) ? u : null;
    }

    Movie movie(String id) {
        for (Movie m : movies) if (String.valueOf(m.id).equals(id.trim())) return m;
        return null;
    }

    Cast cast(String id) {
        for (Cast c : casts) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    String code() {
        return String.valueOf(10000 + random.nextInt(90000));
    }

    String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static String inDays(int days) {
        return LocalDate.now().plusDays(days).toString();
    }

    static boolean has(int[] a, int v) {
        return Arrays.stream(a).anyMatch(x -> x == v);
    }
}
