-- The backend stand-in: notices, app versions and reported coordinates (home screen extras).

-- A notice to everyone of a company, with a form (its ReseID is notice_id) that the user answers.
-- flag '0': may leave the form freely, '1': must answer before leaving, '2': asked before leaving.
CREATE TABLE notices (
    notice_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    company_no VARCHAR(20) NOT NULL,
    title VARCHAR(100) NOT NULL,
    content VARCHAR(2000) NOT NULL,
    flag VARCHAR(1) DEFAULT '0' NOT NULL,
    add_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL
);

-- A user opened a notice's form (read); answer is set once the form was sent.
CREATE TABLE notice_reads (
    notice_id BIGINT NOT NULL REFERENCES notices ON DELETE CASCADE,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    read_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL,
    answer VARCHAR(2000),
    PRIMARY KEY (notice_id, user_no)
);

-- The versions of each app type that the update check offers.
CREATE TABLE app_versions (
    app_type VARCHAR(10) NOT NULL,
    version_code INT NOT NULL,
    version_name VARCHAR(20) NOT NULL,
    url VARCHAR(200) NOT NULL,
    memo VARCHAR(500) DEFAULT '' NOT NULL,
    PRIMARY KEY (app_type, version_code)
);

-- Positions reported during a started shift (post_type '2').
CREATE TABLE check_coordinates (
    coordinate_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    schedule_id BIGINT NOT NULL REFERENCES schedules,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    x_address DOUBLE NOT NULL,
    y_address DOUBLE NOT NULL,
    address VARCHAR(200) DEFAULT '' NOT NULL,
    add_time TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL
);

INSERT INTO notices (company_no, title, content, flag, add_time) VALUES
    ('C001', '春节值班安排', '春节期间各岗位照常值班，请按排班准时到岗。', '0', DATEADD('DAY', -20, LOCALTIMESTAMP)),
    ('C001', '消防培训报名', '下月组织消防安全培训，请填写可参加的日期。', '2', DATEADD('DAY', -12, LOCALTIMESTAMP)),
    ('C001', '工装尺码登记', '公司统一更换工装，请填写您的工装尺码。', '1', DATEADD('DAY', -10, LOCALTIMESTAMP));

-- 张伟 has read the first notice.
INSERT INTO notice_reads (notice_id, user_no, read_time) VALUES (1, 'U001', DATEADD('DAY', -19, LOCALTIMESTAMP));

-- The installed app is version 1 (the manifest's versionCode): it is current.
INSERT INTO app_versions (app_type, version_code, version_name, url, memo) VALUES
    ('32', 1, '1.0', 'https://update.service.example/download/ydkq_1.0.apk', '首个版本');
