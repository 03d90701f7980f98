/*
 * Stand-in for the game's account server (the real server is not part of this project): the
 * account link the client's HttpPoster talks to. One HTTP POST carries a batch of bodies; the
 * response carries the batch of answers (Wire).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class AccountLink implements HttpHandler {

    private final GameServer server;
    private final World world;

    AccountLink(GameServer server) {
        this.server = server;
        this.world = server.getWorld();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            List<byte[]> requests;
            try (InputStream in = ex.getRequestBody()) {
                requests = Wire.readBatch(in);
            }
            List<byte[]> answers = new ArrayList<>();
            for (byte[] body : requests) {
                try {
                    answer(new Body.Reader(body), answers);
                } catch (IOException dropped) {
                    // a body that does not hold what its command needs gets no answer
                }
            }
            byte[] out = Wire.batchBytes(answers);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private void answer(Body.Reader m, List<byte[]> answers) throws IOException {
        switch (m.cmd) {
            case 1077:
                // (i ClientVec, str clientStr, b 0, str "")
                answers.add(Answers.serverList());
                break;
            case 1051: {
                // (str account, str password, str server id, i 0, b net, b 0, str clientStr, i ClientVec)
                String name = m.str(0);
                String password = m.str(1);
                if (!World.SERVER_ID.equals(m.str(2))) {
                    answers.add(Answers.talk(Answers.TALK_LOGIN, "服务器不存在"));
                    break;
                }
                try {
                    Account a = world.login(name, password);
                    answers.add(Answers.loginBack(world.issueTicket(a), GameServer.HOST, server.getGamePort(), a.trial));
                } catch (World.Refusal r) {
                    answers.add(Answers.talk(Answers.TALK_LOGIN, r.getMessage()));
                }
                break;
            }
            case 1055: {
                // (b 0, str account, str password, str confirm, str "", i package id, i user id)
                try {
                    Account a = world.register(m.str(1), m.str(2), m.str(3));
                    answers.add(Answers.registered(a));
                } catch (World.Refusal r) {
                    answers.add(Answers.talk(Answers.TALK_LOGIN, r.getMessage()));
                }
                break;
            }
            case 1064: {
                try {
                    if (m.b(0) == 5) {
                        // (b 5, str account, str password, str a1, str a2, str a3, i 0)
                        world.setAnswers(m.str(1), m.str(2), new String[] {m.str(3), m.str(4), m.str(5)});
                        answers.add(Answers.talk(Answers.TALK_BOX, "密保问题设置成功"));
                    } else if (m.b(0) == 6) {
                        // (b 6, str account, str a1, str a2, str a3, str new password, i 0)
                        world.resetPassword(m.str(1), new String[] {m.str(2), m.str(3), m.str(4)}, m.str(5));
                        answers.add(Answers.talk(Answers.TALK_LOGIN, "PASSWDOK"));
                    }
                } catch (World.Refusal r) {
                    answers.add(Answers.talk(Answers.TALK_LOGIN, r.getMessage()));
                }
                break;
            }
            default:
                break;
        }
    }
}
