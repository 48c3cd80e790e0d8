-- The backend stand-in: retrieving a password and the personal information a user checks.

-- A code "sent" by text message to retrieve a password (there is no text service: read it here).
-- Only a user's newest code counts, for 10 minutes; setting the new password uses it up.
CREATE TABLE verification_codes (
    code_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    code VARCHAR(6) NOT NULL,
    sent_at TIMESTAMP DEFAULT LOCALTIMESTAMP NOT NULL
);

-- One item of a user's personal information, shown in groups. status '0' not checked yet,
-- '1' correct, '2' wrong.
CREATE TABLE user_info_items (
    item_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_no VARCHAR(20) NOT NULL REFERENCES users,
    group_name VARCHAR(50) NOT NULL,
    name VARCHAR(50) NOT NULL,
    item_field VARCHAR(50) NOT NULL,
    item_content VARCHAR(200) DEFAULT '' NOT NULL,
    status VARCHAR(1) DEFAULT '0' NOT NULL
);

-- 张伟 has checked his; 赵磊 (is_check_userinfo '2') has not.
INSERT INTO user_info_items (user_no, group_name, name, item_field, item_content, status) VALUES
    ('U001', '基本信息', 'TrueName', '姓名',     '张伟',               '1'),
    ('U001', '基本信息', 'IDCard',   '身份证号', '110101199001011234', '1'),
    ('U001', '联系方式', 'Phone',    '手机号码', '13800000001',        '1'),
    ('U004', '基本信息', 'TrueName', '姓名',     '赵磊',               '0'),
    ('U004', '基本信息', 'IDCard',   '身份证号', '110101199505054321', '0'),
    ('U004', '联系方式', 'Phone',    '手机号码', '13800000004',        '0');
