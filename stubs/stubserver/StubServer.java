/*
 * Serves the stub over the JDK HttpServer. handle splits the path into a segment and a file name
 * and merges query and body form fields into one map. Picture and media paths are answered from
 * Util, and the pay path directly. Every other request goes to api under the server lock, keyed on
 * "segment/f". api finds the user by user_name and token through Data.auth and builds JSON with
 * the ok, fail and list helpers. A video request carrying an id that matches no case falls through
 * to details, and any other unknown pair gets a 404. The public methods read or set the same state
 * under that lock.
 */
package stubserver;

import static stubserver.Util.json;
import static stubserver.Util.o;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import stubserver.Data.Cast;
import stubserver.Data.Comment;
import stubserver.Data.Item;
import stubserver.Data.Movie;
import stubserver.Data.Ticket;
import stubserver.Data.User;

/**
 * A small in-memory stand-in for the streaming service's web API, for tests and the start command.
 * It listens on 127.0.0.1 and answers the app's POST requests on /SEGMENT/..?key=&f=NAME (segments
 * peofile, video, favs, tiket, msgs, connection) with the JSON its callers read, from data made at
 * start-up that the requests change. It also serves /img/NAME.png (one-colour pictures),
 * /media/NAME.wav, .mkv or .srt (a second of silence; a minute of silence in two audio languages,
 * with two subtitle tracks when NAME holds "_subs"; a short subtitle) and /pay/ (records purchase
 * requests, leaves accounts unpaid). Text goes out as "text/html" without a charset, in UTF-8.
 */
public class StubServer {
    private static final int PAGE = 10;

    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final Data d = new Data();
    private final List<String> purchases = new ArrayList<>(), requests = new ArrayList<>();
    private final Set<String> freeAccountRequests = new HashSet<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final byte[] silence = Util.wav(), movie = Util.mkv(false), subtitled = Util.mkv(true);
    private int appVersion = 1;
    private boolean checkVpn;
    private String appMessage = "نسخه جدید برنامه منتشر شد.";

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(threads);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a stand-in on the port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value of the app's server setting. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    /** Gives the user a paid subscription for 30 days. */
    public synchronized void markPaid(String userName) {
        User u = d.users.get(userName);
        u.paid = true;
        u.tosal = Data.inDays(30);
    }

    public synchronized boolean isPaid(String userName) {
        return d.users.get(userName).paid;
    }

    /** The queries ("id=..&post=..") of the purchase pages opened so far. */
    public synchronized List<String> lastPurchaseRequests() {
        return new ArrayList<>(purchases);
    }

    /** The activation code issued to the user at signup or resend ("" once active). */
    public synchronized String activationCode(String userName) {
        return d.users.get(userName).code;
    }

    /** The code the forgotten-password steps check ("" when none is pending). */
    public synchronized String passwordResetCode(String userName) {
        return d.users.get(userName).resetCode;
    }

    /** The user's token, issued at the first login or activation ("" before). */
    public synchronized String token(String userName) {
        User u = d.users.get(userName);
        if (u.token.isEmpty()) u.token = d.token();
        return u.token;
    }

    /** Every API request so far as "segment/f", oldest first. */
    public synchronized List<String> requestLog() {
        return new ArrayList<>(requests);
    }

    /** The version and message the update check answers (default 1). */
    public synchronized void setAppUpdate(int version, String message) {
        appVersion = version;
        appMessage = message;
    }

    /** Whether the start-up config asks the app to check for a VPN (default no). */
    public synchronized void setCheckVpn(boolean on) {
        checkVpn = on;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            String seg = path.length > 1 ? path[1] : "", name = path.length > 2 ? path[path.length - 1] : "";
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = new HashMap<>();
            Util.form(query, p);
            Util.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String type = "text/html";
            byte[] out;
            if (seg.equals("img")) {
                type = "image/png";
                out = pictures.computeIfAbsent(name, Util::png);
            } else if (seg.equals("media") && name.endsWith(".srt")) {
                type = "application/x-subrip";
                out = Util.srt(name);
            } else if (seg.equals("media") && name.endsWith(".mkv")) {
                type = "video/x-matroska";
                out = name.contains("_subs") ? subtitled : movie;
            } else if (seg.equals("media")) {
                type = "audio/wav";
                out = silence;
            } else if (seg.equals("pay")) {
                synchronized (this) {
                    // Only the query is recorded here and no user changes, so a test grants a
                    // subscription through markPaid instead.
                    purchases.add(query == null ? "" : query);
                }
                out = ("<html><body><p>درخواست خرید ثبت شد (" + query + ").</p><p>پرداخت در این نسخه آزمایشی انجام نمی شود.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                String f = p.getOrDefault("f", ""), s;
                synchronized (this) {
                    requests.add(seg + "/" + f);
                    s = api(seg, f, p);
                }
                out = (s == null ? "unknown request " + seg + "/" + f : s).getBytes(StandardCharsets.UTF_8);
                if (s == null) {
                    ex.getResponseHeaders().set("Content-Type", type);
                    ex.sendResponseHeaders(404, out.length);
                    ex.getResponseBody().write(out);
                    return;
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private String api(String seg, String f, Map<String, String> p) {
        User u = d.auth(p);
        switch (seg + "/" + f) {
            case "connection/config": return config(u);
            case "peofile/login": return login(p);
            case "peofile/signup": return signup(p);
            case "peofile/enable": return enable(p);
            case "peofile/resend_encode": return resend(p);
            case "peofile/change_pass": return changePass(p);
            case "peofile/refresh_acc":
                return json(u == null ? o("login", "F", "infos", "[]") : o("login", "T", "infos", json(List.of(account(u)))));
            case "peofile/SetLanguegTitleMovies":
                if (u == null) return json(List.of(o("state", "F", "msg", "ابتدا وارد حساب کاربری خود شوید")));
                u.lang = "EN".equalsIgnoreCase(p.get("langueg")) ? "EN" : "";
                return json(List.of(o("state", "T", "msg", u.lang.isEmpty() ? "عناوین فارسی شد" : "عناوین انگلیسی شد")));
            case "peofile/free_acc":
                if (u == null) return json(o("state", "F", "msg", "ابتدا وارد حساب کاربری خود شوید"));
                if (!freeAccountRequests.add(u.name)) return json(o("state", "F", "msg", "درخواست شما قبلا ثبت شده است"));
                return json(o("state", "T", "msg", "درخواست اشتراک رایگان شما ثبت شد و پس از بررسی اطلاع داده می شود"));
            case "video/vitrin": return vitrin(u);
            case "video/mazamin": return ok("all", json(named(d.mazamin, "id", "title")));
            case "video/movie_list": return movieList(p, u);
            case "video/Filter_Option": return ok("genre", json(genres(Set.of())), "country", json(countries(Set.of())));
            case "video/filter_search": return ok("all", json(items(page(filter(p), p), u)), "test", "");
            case "video/last_sekons": return sekons(p);
            case "video/show_movie_cast": {
                Cast a = d.cast(p.getOrDefault("cast_id", ""));
                if (a == null) return fail("هنرمند مورد نظر یافت نشد");
                List<Movie> l = newest(m -> Data.has(m.casts, a.id));
                return ok("movie_list", json(items(page(l, p), u)), "bio", a.bio);
            }
            case "video/cast_list": {
                String t = p.getOrDefault("cast_type", "");
                return ok("movie_list", json(page(casts(a -> !(t.equals("cast") || t.equals("director")) || a.type.equals(t)), p)));
            }
            case "video/search_cast": {
                String q = p.getOrDefault("q", "").trim();
                return ok("movie_list", json(page(casts(a -> a.name.contains(q)), p)));
            }
            case "video/collection_list":
                return ok("list", json(page(d.collections.stream().map(c -> o("id", c.id, "title", c.title,
                        "thumbnail_url", img("col" + c.id))).collect(Collectors.toList()), p)));
            case "video/collection_show": {
                Item c = d.collections.stream().filter(x -> String.valueOf(x.id).equals(p.get("video_id"))).findFirst().orElse(null);
                if (c == null) return fail("کالکشن مورد نظر یافت نشد");
                return ok("list", json(items(page(movies(c.movies), p), u)));
            }
            case "video/last_view_movie": {
                List<Integer> ids = new ArrayList<>();
                for (String s : p.getOrDefault("video_id", "").split(",")) if (!s.isBlank()) ids.add(num(s.trim(), 0));
                if (ids.isEmpty() && u != null) {
                    ids.addAll(u.views);
                    Collections.reverse(ids);
                }
                return ok("all", json(items(page(movies(new ArrayList<>(new LinkedHashSet<>(ids))), p), u)));
            }
            case "video/list_genre_country":
                return ok("genre", json(genres(ids(u != null ? u.unGenres : p.get("unselected_genres")))),
                        "country", json(countries(ids(u != null ? u.unCountries : p.get("unselected_countryes")))));
            case "video/set_filter_show_gc":
                if (u == null) return fail("برای ذخیره تنظیمات ابتدا وارد حساب کاربری خود شوید");
                boolean reset = "none".equals(p.get("unselected_genres"));
                u.unGenres = reset ? "" : p.getOrDefault("unselected_genres", "");
                u.unCountries = reset ? "" : p.getOrDefault("unselected_countryes", "");
                return ok("state_update", "T", "msg", reset ? "تنظیمات به حالت پیش فرض برگشت" : "تنظیمات ذخیره شد");
            case "video/send_comment": {
                Movie m = d.movie(p.getOrDefault("video_id", ""));
                String text = p.getOrDefault("comment_des", "").trim();
                if (u == null) return ok("all", json(List.of(o("state", "F", "msg", "ابتدا وارد حساب کاربری خود شوید"))));
                if (m == null || text.isEmpty()) return ok("all", json(List.of(o("state", "F", "msg", "نظر ثبت نشد"))));
                Comment c = d.comment(m.id, u, text);
                return ok("all", json(List.of(o("state", "T", "msg", "نظر شما ثبت شد", "id", c.id, "sal", c.date, "name_user", c.name))));
            }
            case "video/select_comment": {
                List<Comment> l = comments(c -> String.valueOf(c.movie).equals(p.get("video_id")));
                return ok("all", json(page(l, p).stream().map(this::comment).collect(Collectors.toList())), "counts", l.size());
            }
            case "video/my-comments": {
                if (u == null) return fail("ابتدا وارد حساب کاربری خود شوید");
                List<Comment> l = comments(c -> c.user.equals(u.name));
                return ok("all", json(page(l, p).stream().map(c -> {
                    Map<String, Object> j = comment(c);
                    j.put("video_title", title(d.movie(String.valueOf(c.movie)), u));
                    return j;
                }).collect(Collectors.toList())), "counts", l.size());
            }
            case "video/delete-comment": {
                if (u == null) return fail("ابتدا وارد حساب کاربری خود شوید");
                boolean gone = d.comments.removeIf(c -> String.valueOf(c.id).equals(p.get("video_id")) && c.user.equals(u.name));
                return ok("all", json(List.of(gone ? o("state", "T", "msg", "نظر حذف شد") : o("state", "F", "msg", "نظر یافت نشد"))));
            }
            case "video/off_filtershekan":
                return json(o("all", json(d.news.stream().map(n -> o("videos_id", n.id, "title", n.title, "description", n.text,
                        "thumbnail_url", img("news" + n.id), "trailer_url", media("news" + n.id + ".wav"), "year", "1403"))
                        .collect(Collectors.toList())), "id_pey", "@stub_support"));
            case "favs/show": {
                if (u == null) return "[]";
                List<Integer> ids = new ArrayList<>(u.favs);
                Collections.reverse(ids);
                return json(items(page(movies(ids), p), u));
            }
            case "favs/new":
            case "favs/del": {
                Movie m = d.movie(p.getOrDefault("id", ""));
                if (u == null || m == null) return json(List.of(o("state", "F", "msg", "ابتدا وارد حساب کاربری خود شوید")));
                u.favs.remove((Integer) m.id);
                if (f.equals("del")) return json(List.of(o("state", "Del", "msg", "از لیست علاقه مندی ها حذف شد")));
                u.favs.add(m.id);
                return json(List.of(o("state", "T", "msg", "به لیست علاقه مندی ها اضافه شد")));
            }
            case "tiket/all": {
                String n = p.getOrDefault("user_name", "");
                List<Ticket> l = d.tickets.stream().filter(t -> t.parent == 0 && t.user.equals(n)).collect(Collectors.toList());
                Collections.reverse(l);
                return json(o("all", json(page(l, p).stream().map(this::ticket).collect(Collectors.toList())),
                        "allow_req_film", "T", "allow_req_film_msg", "",
                        "mg_in_send_tiket", "پیام خود را بنویسید؛ پاسخ پشتیبانی در همین بخش نمایش داده می شود."));
            }
            case "tiket/select_tiket": {
                Ticket root = root(p.getOrDefault("id", ""), p.getOrDefault("user_name", ""));
                if (root == null) return "[]";
                return json(page(d.tickets.stream().filter(t -> t == root || t.parent == root.id).collect(Collectors.toList()), p)
                        .stream().map(this::ticket).collect(Collectors.toList()));
            }
            case "tiket/new":
            case "tiket/answer": {
                String n = p.getOrDefault("user_name", ""), des = p.getOrDefault("des", "").trim();
                if (!d.users.containsKey(n)) return "ابتدا وارد حساب کاربری خود شوید";
                if (des.isEmpty()) return "متن پیام خالی است";
                if (f.equals("new")) {
                    d.ticket(0, n, p.getOrDefault("tit", ""), des);
                    return "پیام شما با موفقیت ثبت شد";
                }
                Ticket root = root(p.getOrDefault("child_id", ""), n);
                if (root == null) return "تیکت مورد نظر یافت نشد";
                if (!root.open) return "این تیکت بسته شده است";
                d.ticket(root.id, n, "", des);
                return "پاسخ شما با موفقیت ثبت شد";
            }
            case "msgs/appupdate": return json(List.of(o("version", appVersion, "msg", appMessage)));
            case "msgs/accountprice":
                return json(List.of(o("price1", "50000", "price3", "135000", "price6", "250000", "price12", "450000",
                        "des", "با خرید اشتراک به همه فیلم ها و سریال ها با کیفیت بالا دسترسی خواهید داشت.", "url", base + "/pay/")));
        }
        if (seg.equals("video") && p.containsKey("id")) return details(p, u);
        return null;
    }

    // ---- accounts

    private Map<String, Object> account(User u) {
        return o("login", "T", "id", String.valueOf(u.id), "user_name", u.name, "name", u.fullName, "tosal", u.tosal, "stete_account", u.paid ? "T" : "F",
                "sal", u.sal, "state_user", "T", "uptime", Data.now());
    }

    private String config(User u) {
        Map<String, Object> c = o("q1", "1", "q2", "1", "tx_size", "14", "server_url", "",
                "movies_url", base + "/video/vp1_p?key=&f=off_filtershekan",
                "news_msg_id", "1", "news_msg", "به نسخه آزمایشی خوش آمدید.", "first_run_msg", "این برنامه به سرور آزمایشی وصل است.",
                "state_msg", "T", "share_text", "فیلم و سریال را با این برنامه ببینید.",
                "telegram_page", base + "/social/telegram", "instagram_page", base + "/social/instagram",
                "home_btn_title", "", "home_btn_url", "", "state_download", "T", "state_play", "T", "state_acc", "T",
                "check_vpn", checkVpn ? "T" : "F", "app_version", appVersion, "langueg_title_movies", u == null ? "" : u.lang, "login", "F");
        if (u != null) c.putAll(account(u));
        return json(c);
    }

    private String login(Map<String, String> p) {
        User u = d.users.get(p.getOrDefault("user_name", ""));
        Map<String, Object> r;
        if (u == null || !u.pass.equals(p.get("pass"))) {
            r = o("login", "F", "msg", "نام کاربری یا رمز عبور اشتباه است");
        } else if (!u.active) {
            r = o("login", "E", "msg", "حساب کاربری شما فعال نشده است. کد فعال سازی را وارد کنید", "user_name", u.name);
        } else {
            r = account(u);
            r.put("msg", "");
            r.put("token", token(u.name));
        }
        return json(o("login", r.get("login"), "infos", json(List.of(r))));
    }

    private String signup(Map<String, String> p) {
        String n = p.getOrDefault("user_name", "").trim(), pass = p.getOrDefault("pass", "");
        if (n.isEmpty() || pass.isEmpty()) return json(o("state", "F", "msg", "لطفا تمام بخش ها را وارد نمایید"));
        if (d.users.containsKey(n)) return json(o("state", "F", "msg", "این نام کاربری قبلا ثبت شده است"));
        User u = d.user(n, pass, p.getOrDefault("name", n), false);
        u.mobile = p.getOrDefault("mobile", u.mobile);
        u.email = p.getOrDefault("email", "");
        // The code is only stored on the user and is not delivered anywhere, despite the reply
        // text; a test reads it through activationCode.
        u.code = d.code();
        return json(o("state", "T", "msg", "ثبت نام انجام شد. کد فعال سازی برای شما ارسال گردید", "user_name", n));
    }

    private String enable(Map<String, String> p) {
        User u = d.users.get(p.getOrDefault("user_name", ""));
        if (u == null || u.active || u.code.isEmpty() || !u.code.equals(p.getOrDefault("encode", "").trim()))
            return json(List.of(o("login", "F", "msg", "کد فعال سازی صحیح نیست")));
        u.active = true;
        u.code = "";
        Map<String, Object> r = account(u);
        r.put("token", token(u.name));
        r.put("msg", "حساب کاربری شما با موفقیت فعال شد");
        return json(List.of(r));
    }

    /** "T" when a new code was sent; an unknown or already active account answers "F". */
    private String resend(Map<String, String> p) {
        User u = d.users.get(p.getOrDefault("user_name", ""));
        if (u == null) return json(List.of(o("state", "F", "msg", "کاربری با این مشخصات یافت نشد")));
        if (u.active) return json(List.of(o("state", "F", "msg", "حساب کاربری شما قبلا فعال شده است")));
        u.code = d.code();
        return json(List.of(o("state", "T", "msg", "کد فعال سازی جدید ارسال شد")));
    }

    /** Steps 1 (issue a code), 2 (check it), 3 (check it and set new_pass); answers "T" or an error text. */
    private String changePass(Map<String, String> p) {
        User u = d.users.get(p.getOrDefault("user_name", ""));
        if (u == null) return "user not found";
        String step = p.getOrDefault("step", "1"), code = p.getOrDefault("code_forget", "").trim();
        if (step.equals("1")) {
            // As with activation, the reset code is only stored, and a test reads it through
            // passwordResetCode.
            u.resetCode = d.code();
            return "T";
        }
        if (u.resetCode.isEmpty() || !u.resetCode.equals(code)) return "wrong code";
        if (step.equals("3")) {
            if (p.getOrDefault("new_pass", "").isEmpty()) return "empty password";
            u.pass = p.get("new_pass");
            u.resetCode = "";
        }
        return "T";
    }

    // ---- lists

    private String vitrin(User u) {
        int to = d.movies.stream().mapToInt(m -> m.year).max().orElse(2024), from = to - 1;
        List<Movie> updated = new ArrayList<>(newest(m -> !m.movie));
        updated.sort(Comparator.comparingInt((Movie m) -> m.updated).reversed());
        return ok("country", json(countries(Set.of())), "genre", json(genres(Set.of())),
                "ads", json(List.of(o("state", "T", "pic_url", img("ads"), "link_url", base + "/pay/", "text", "اشتراک ویژه با تخفیف"))),
                "casts", json(casts(a -> a.type.equals("cast"))),
                "sosial_ids", json(List.of(o("tlg_id", base + "/social/telegram", "insta_id", base + "/social/instagram", "share_link", base + "/share"))),
                "home_msg", json(List.of(o("tdst", base + "/news/1", "TitleTdst", "اخبار و اطلاعیه ها", "MsgStateble", "به نسخه <b>آزمایشی</b> خوش آمدید"))),
                "updated_serie", json(items(first(updated), u)),
                "NewMovie", json(items(first(newest(m -> m.movie && m.year >= from)), u)),
                "NewSerie", json(items(first(newest(m -> !m.movie && m.year >= from)), u)),
                "Nostalgy", json(items(first(newest(m -> Data.has(m.genres, 881))), u)),
                "vige", json(items(first(newest(m -> Data.has(m.genres, 851))), u)),
                "Collection", json(d.collections.stream().map(c -> o("id", c.id, "title", c.title, "thumbnail_url", img("col" + c.id)))
                        .collect(Collectors.toList())),
                "mazamin", json(named(d.mazamin, "id", "title")),
                "NewMovieAndSerieYear", to, "NewMovieAndSerieYearFrom", from,
                "telegram_channel", base + "/social/telegram", "VoiteGiry", "T");
    }

    private String movieList(Map<String, String> p, User u) {
        boolean serie = "serie".equals(p.get("is_movie"));
        String dub = Map.of("T", "dub", "F", "sub", "B", "nosub").get(p.getOrDefault("select_dub", ""));
        Set<Integer> unG = ids(u != null ? u.unGenres : p.get("unselected_genres"));
        Set<Integer> unC = ids(u != null ? u.unCountries : p.get("unselected_countryes"));
        List<Movie> l = new ArrayList<>(newest(m -> m.movie != serie && (dub == null || dub.equals(m.dub))
                && Arrays.stream(m.genres).noneMatch(unG::contains) && Arrays.stream(m.countries).noneMatch(unC::contains)));
        String c = p.getOrDefault("c", "2");
        if (c.equals("1")) l.sort(Comparator.comparingDouble((Movie m) -> m.imdb).reversed());
        if (c.equals("0")) l.sort(Comparator.comparingInt((Movie m) -> m.views).reversed());
        return ok("all", json(items(page(l, p), u)), "country", json(countries(Set.of())), "genre", json(genres(Set.of())),
                "total_page", (l.size() + PAGE - 1) / PAGE, "test", "");
    }

    private List<Movie> filter(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), dub = any(p.get("dub")), genre = any(p.get("genre")),
                country = any(p.get("country")), imdb = any(p.get("imdb")), state = any(p.get("StateSerie")),
                q = p.getOrDefault("search_text", "").trim().toLowerCase();
        int from = num(p.get("year_from"), 0), to = num(p.get("year_to"), 9999);
        List<Movie> l = new ArrayList<>(newest(m -> !((type.equals("movie") || type.equals("1")) && !m.movie)
                && !((type.equals("serie") || type.equals("0")) && m.movie)
                && (dub.isEmpty() || dub.equals(m.dub))
                && (genre.isEmpty() || Arrays.stream(genre.split(",")).anyMatch(g -> Data.has(m.genres, num(g, -1))))
                && (country.isEmpty() || Arrays.stream(country.split(",")).anyMatch(g -> Data.has(m.countries, num(g, -1))))
                && (imdb.isEmpty() || m.imdb >= Double.parseDouble(imdb))
                && (state.isEmpty() || state.equals(m.serieState))
                && m.year >= from && m.year <= to
                && (q.isEmpty() || matches(m, q))));
        Comparator<Movie> year = Comparator.comparingInt(m -> m.year), rate = Comparator.comparingDouble(m -> m.imdb);
        switch (p.getOrDefault("sort_by", "")) {
            case "YearNew": l.sort(year.reversed()); break;
            case "YearOld": l.sort(year); break;
            case "ImdbLager": l.sort(rate.reversed()); break;
            case "ImdbSmall": l.sort(rate); break;
            case "OldMovie": Collections.reverse(l); break;
            case "LastUpdatedSerie": l.sort(Comparator.comparingInt((Movie m) -> m.updated).reversed()); break;
            default:
        }
        return l;
    }

    private boolean matches(Movie m, String q) {
        StringBuilder s = new StringBuilder(m.fa).append(' ').append(m.en).append(' ').append(m.desc);
        for (int z : m.mazamin) s.append(' ').append(d.mazamin.get(z));
        for (int c : m.casts) s.append(' ').append(d.cast(String.valueOf(c)).name);
        return s.toString().toLowerCase().contains(q);
    }

    private String sekons(Map<String, String> p) {
        boolean trailer = "Trailer".equals(p.get("q"));
        return ok("sekons_list", json(page(newest(m -> true), p).stream().map(m -> o("id", (trailer ? 1000 : 0) + m.id,
                "thumbnail_url", img("movie" + m.id), "video_id", m.id,
                "video_url", media((trailer ? "trailer" : "scene") + m.id + ".wav"))).collect(Collectors.toList())));
    }

    private String details(Map<String, String> p, User u) {
        Movie m = d.movie(p.get("id"));
        if (m == null) return fail("فیلم مورد نظر یافت نشد");
        m.views++;
        if (u != null) u.views.add(m.id);
        List<Movie> related = first(newest(x -> x != m && x.movie == m.movie && Data.has(x.genres, m.genres[0])));
        List<Movie> col = m.collection == 0 ? List.of() : movies(d.collections.get(m.collection - 1).movies);
        String links;
        if (m.movie) {
            links = json(List.of(link("m" + m.id + "_1080", "کیفیت 1080p", "1.4 GB", m), link("m" + m.id + "_720", "کیفیت 720p", "800 MB", m)));
        } else {
            List<Object> sessions = new ArrayList<>();
            for (int s = 1; s <= m.seasons; s++) {
                List<Object> eps = new ArrayList<>();
                for (int e = 1; e <= 4; e++) eps.add(link("s" + m.id + "_" + s + "_" + e, "قسمت " + e, "300 MB", m));
                sessions.add(o("session_title", "فصل " + s, "links", json(eps)));
            }
            links = json(sessions);
        }
        String subs = m.dub.equals("dub") ? "" : json(List.of(o("title", "زیرنویس فارسی", "link", media("m" + m.id + ".srt")),
                o("title", "English", "link", media("m" + m.id + "_en.srt"))));
        Map<String, Object> s = o("id", m.id, "title", title(m, u), "year", m.year, "have_hd", "T", "description", m.desc,
                "thumbnail_url", img("movie" + m.id), "IsMultiSession", m.seasons > 1 ? "T" : "F", "imdb_rating", m.imdb,
                "trailer_url", media("trailer" + m.id + ".wav"), "ply", m.views,
                "genre", Arrays.stream(m.genres).mapToObj(d.genres::get).collect(Collectors.joining(" - ")),
                "country", Arrays.stream(m.countries).mapToObj(d.countries::get).collect(Collectors.joining(" - ")),
                "fav", u != null && u.favs.contains(m.id) ? "T" : "F", "related_movie", json(items(related, u)),
                "is_movie", m.movie ? "1" : "0", "StateDownload", "T", "StatePlay", "T", "htt", "",
                "shareText", title(m, u) + " را در برنامه ببینید", "state_serie",
                Map.of("SerieEnd", "پایان یافته", "SerieInPlay", "در حال پخش", "SerieKansel", "کنسل شده", "", "").get(m.serieState),
                "video_sizer", "", "is_duble", m.dub.equals("dub") ? "T" : "F", "search_play", "", "subtitles", subs,
                "download_link", links);
        return ok("detiles", json(List.of(s)),
                "comments", json(comments(c -> c.movie == m.id).stream().map(this::comment).collect(Collectors.toList())),
                "casts", json(Arrays.stream(m.casts).mapToObj(i -> cast(d.cast(String.valueOf(i)))).collect(Collectors.toList())),
                "collection", json(items(col.stream().filter(x -> x != m).collect(Collectors.toList()), u)));
    }

    /**
     * One quality or episode: online play, VLC and the inner and other downloaders are shown; all need a paid account.
     * A fourth episode also shows MX Player and plays online through its link with the suffix "end".
     */
    private Map<String, Object> link(String id, String name, String size, Movie m) {
        boolean fourth = id.endsWith("_4");
        return o("id", id, "name", name, "link", media(id + ".mkv"), "subtitle", m.dub.equals("dub") ? "" : media(id + ".srt"),
                "video_size", size, "end", fourth ? "?end=1" : "T", "BtnPlayOnline", fourth ? "TTT" : "TTF", "BtnPlayVlc", "TTF",
                "BtnPlayMx", fourth ? "TTF" : "FFF",
                "BtnDownloaderADM", "FFF", "BtnDownloaderOther", "TTF", "BtnDownloaderInner", "TTF");
    }

    // ---- helpers

    private String ok(Object... kv) {
        Map<String, Object> m = o("state_all", "T");
        m.putAll(o(kv));
        m.put("q1", "1");
        m.put("q2", "1");
        m.put("tx_size", "14");
        return json(m);
    }

    private static String fail(String msg) {
        return json(o("state_all", "F", "msg", msg));
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private String media(String name) {
        return base + "/media/" + name;
    }

    private static String title(Movie m, User u) {
        return u != null && u.lang.equals("EN") ? m.en : m.fa;
    }

    private List<Map<String, Object>> items(List<Movie> l, User u) {
        return l.stream().map(m -> o("videos_id", m.id, "title", title(m, u), "thumbnail_url", img("movie" + m.id), "year", m.year,
                "imdb", m.imdb, "is_movie", m.movie ? "1" : "0")).collect(Collectors.toList());
    }

    private List<Movie> newest(java.util.function.Predicate<Movie> keep) {
        List<Movie> l = d.movies.stream().filter(keep).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    private List<Movie> movies(List<Integer> ids) {
        List<Movie> l = new ArrayList<>();
        for (int id : ids) {
            Movie m = d.movie(String.valueOf(id));
            if (m != null) l.add(m);
        }
        return l;
    }

    private List<Map<String, Object>> casts(java.util.function.Predicate<Cast> keep) {
        return d.casts.stream().filter(keep).map(this::cast).collect(Collectors.toList());
    }

    private Map<String, Object> cast(Cast a) {
        return o("id", a.id, "name", a.name, "pic_url", img("cast" + a.id), "action_user", a.role);
    }

    private List<Comment> comments(java.util.function.Predicate<Comment> keep) {
        return d.comments.stream().filter(keep).collect(Collectors.toList());
    }

    private Map<String, Object> comment(Comment c) {
        return o("id", c.id, "name", c.name, "des", c.text, "des_admin", c.admin, "sal", c.date, "spoyl", c.spoiler ? "T" : "F");
    }

    private Ticket root(String id, String user) {
        return d.tickets.stream().filter(t -> t.parent == 0 && String.valueOf(t.id).equals(id) && t.user.equals(user))
                .findFirst().orElse(null);
    }

    private Map<String, Object> ticket(Ticket t) {
        Ticket root = t.parent == 0 ? t : d.tickets.stream().filter(x -> x.id == t.parent).findFirst().get();
        List<Ticket> thread = d.tickets.stream().filter(x -> x == root || x.parent == root.id).collect(Collectors.toList());
        boolean answered = thread.get(thread.size() - 1).user.equals("Admin");
        return o("id", t.id, "user_name", t.user, "tit", t.title, "des", t.text, "sal", t.date,
                "state", !root.open ? "بسته شده" : answered ? "پاسخ داده شده" : "در انتظار پاسخ",
                "child_id", t.parent, "StateOpen", root.open ? "T" : "F", "StateAnswer", answered ? "T" : "F");
    }

    private List<Map<String, Object>> genres(Set<Integer> off) {
        return named(d.genres, "genre_id", "name").stream().peek(g -> checked(g, "genre_id", off)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> countries(Set<Integer> off) {
        return named(d.countries, "country_id", "name").stream().peek(g -> checked(g, "country_id", off)).collect(Collectors.toList());
    }

    private static void checked(Map<String, Object> g, String key, Set<Integer> off) {
        g.put("checked", off.contains((Integer) g.get(key)) ? "F" : "T");
    }

    private static List<Map<String, Object>> named(Map<Integer, String> m, String id, String name) {
        return m.entrySet().stream().map(e -> o(id, e.getKey(), name, e.getValue())).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int from = (Math.max(1, num(p.get("pageno"), 1)) - 1) * PAGE;
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + PAGE));
    }

    private static <T> List<T> first(List<T> l) {
        return l.subList(0, Math.min(PAGE, l.size()));
    }

    private static Set<Integer> ids(String s) {
        if (s == null || s.isBlank() || s.equals("none")) return Set.of();
        return Arrays.stream(s.split(",")).map(x -> num(x.trim(), -1)).collect(Collectors.toSet());
    }

    /** "" for a filter that is empty or "all". */
    private static String any(String s) {
        return s == null || s.equals("all") ? "" : s.trim();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
