-- The backend stand-in: its tables (in-memory H2). Codes are kept as the text the app reads.

-- first_login '1': must change the password before entering; '2': not the first login.
-- is_point_charge (the app's Is_Point_Charge / Post): '1' captain, '2' regional manager, '0' guard.
-- is_check_userinfo '2': personal data waits for the user's check. Who is on holiday follows the leaves.
CREATE TABLE users (
    user_no VARCHAR(20) PRIMARY KEY,
    company_no VARCHAR(20) NOT NULL,
    login_name VARCHAR(50) NOT NULL UNIQUE,
    true_name VARCHAR(50) NOT NULL,
    password VARCHAR(32) NOT NULL,                 -- MD5 of the password, lower-case hex
    first_login VARCHAR(1) DEFAULT '2' NOT NULL,
    is_point_charge VARCHAR(2) DEFAULT '0' NOT NULL,
    origin_place VARCHAR(50) DEFAULT '' NOT NULL,
    photo VARCHAR(200) DEFAULT '' NOT NULL,
    is_check_userinfo VARCHAR(1) DEFAULT '1' NOT NULL,
    point_no VARCHAR(20),                          -- the point the user works at
    groups_no VARCHAR(20) DEFAULT '' NOT NULL
);

CREATE TABLE tokens (
    token VARCHAR(32) PRIMARY KEY,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    issued_at TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL
);

-- The check-in area is the rectangle (x_address1, y_address1)-(x_address2, y_address2), X longitude,
-- Y latitude. has_xy_address '1': check-in anywhere (no area check). is_check '2': leave-post
-- registration still to do for this point.
CREATE TABLE points (
    point_no VARCHAR(20) PRIMARY KEY,
    company_no VARCHAR(20) NOT NULL,
    point_name VARCHAR(100) NOT NULL,
    captain_no VARCHAR(20) REFERENCES users,
    manager_no VARCHAR(20) REFERENCES users,
    x_address1 DOUBLE DEFAULT 0 NOT NULL,
    y_address1 DOUBLE DEFAULT 0 NOT NULL,
    x_address2 DOUBLE DEFAULT 0 NOT NULL,
    y_address2 DOUBLE DEFAULT 0 NOT NULL,
    has_xy_address VARCHAR(1) DEFAULT '2' NOT NULL,
    is_check VARCHAR(1) DEFAULT '1' NOT NULL
);

-- post_type '2': a post with one "start work" check-in per shift instead of on/off duty.
CREATE TABLE posts (
    post_no VARCHAR(20) PRIMARY KEY,
    point_no VARCHAR(20) NOT NULL REFERENCES points,
    post_name VARCHAR(100) NOT NULL,
    post_type VARCHAR(1) DEFAULT '1' NOT NULL
);

-- A post's shift type; end_time at or before start_time means it ends the next day.
CREATE TABLE post_classes (
    post_class_no VARCHAR(20) PRIMARY KEY,
    post_no VARCHAR(20) NOT NULL REFERENCES posts,
    post_class_name VARCHAR(50) NOT NULL,
    start_time TIME NOT NULL,
    end_time TIME NOT NULL
);

-- One shift of one user. check_status_up/down: '0' not yet, '1' checked in, '3' timed out.
CREATE TABLE schedules (
    schedule_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    point_no VARCHAR(20) NOT NULL REFERENCES points,
    post_no VARCHAR(20) NOT NULL REFERENCES posts,
    post_class_no VARCHAR(20) NOT NULL REFERENCES post_classes,
    start_time TIMESTAMP NOT NULL,
    end_time TIMESTAMP NOT NULL,
    check_status_up VARCHAR(1) DEFAULT '0' NOT NULL,
    check_status_down VARCHAR(1) DEFAULT '0' NOT NULL
);

-- status: '0' waits for the captain, '1' waits for the regional manager, '2' approved,
-- '3'/'4' rejected, '9' back on duty, '10' expired.
CREATE TABLE leaves (
    leave_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    start_time TIMESTAMP NOT NULL,
    end_time TIMESTAMP NOT NULL,
    days INT NOT NULL,
    memo VARCHAR(500) DEFAULT '' NOT NULL,
    status VARCHAR(2) DEFAULT '0' NOT NULL,
    apply_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL,
    auditor_memo VARCHAR(500) DEFAULT '' NOT NULL
);

-- A reminder pushed to user_no about a shift (push_type '2'..'5'); feed_back NULL: not yet answered.
CREATE TABLE push_logs (
    push_log_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    schedule_id BIGINT NOT NULL REFERENCES schedules,
    push_type VARCHAR(1) NOT NULL,
    push_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL,
    feed_back VARCHAR(500)
);

-- One check-in of a shift. check_type '1' on duty, '2' off duty, '3' start work (post_type '2').
-- off_site '1': checked in away from the point with a remark.
CREATE TABLE checkins (
    checkin_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    schedule_id BIGINT NOT NULL REFERENCES schedules,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    check_type VARCHAR(1) NOT NULL,
    check_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL,
    x_address DOUBLE,
    y_address DOUBLE,
    address VARCHAR(200) DEFAULT '' NOT NULL,
    memo VARCHAR(500) DEFAULT '' NOT NULL,
    subsidy VARCHAR(20) DEFAULT '' NOT NULL,
    off_site VARCHAR(1) DEFAULT '2' NOT NULL,
    photo VARBINARY(10000000)
);
